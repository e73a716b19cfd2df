package com.fentazo.auctions.svc.job.auction;

import com.fentazo.auctions.event.AuctionRegistrationFailedEvent;
import com.fentazo.auctions.event.AuctionRegistrationSuccessEvent;
import com.fentazo.auctions.svc.job.user.BaseUserJob;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Registers the user to bid in an auction, then reloads the user's details (which hold the
 * registrations) before reporting success.
 */
public class RegisterAuctionJob extends BaseUserJob {

    private static final String TAG = RegisterAuctionJob.class.getSimpleName();

    private final AuctionRegistrationRequest request;

    public RegisterAuctionJob(AuctionRegistrationRequest request) {
        super(new Params(1000).groupBy("register-to-bid"));
        this.request = request;
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");
        try {
            apiService.registerForAuction(request.auctionId, request);
            if (TenantBuildRules.getInstance().isFeatureAuth0Login()) {
                refreshUserDataWithSync();
            } else {
                refreshUserData();
            }
        } finally {
            BaseApplication.getAppInstance().getBidController().pendingRegistrations.remove(request.auctionId);
        }
        EventBus.getDefault().post(new AuctionRegistrationSuccessEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to register for auction");
        EventBus.getDefault().post(new AuctionRegistrationFailedEvent(throwable));
        return false;
    }
}
