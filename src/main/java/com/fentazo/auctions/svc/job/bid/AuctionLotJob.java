package com.fentazo.auctions.svc.job.bid;

import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.job.user.BaseUserJob;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Brings the user's bid state of one auction lot up to date before a bid is sent: reloads the
 * user's details (registrations and their bids) and posts them as UserProfileRefreshedEvent,
 * on which the bid screen goes on.
 */
public class AuctionLotJob extends BaseUserJob {

    private static final String TAG = AuctionLotJob.class.getSimpleName();

    private final String auctionId;
    private final String lotId;

    public AuctionLotJob(String auctionId, String lotId) {
        super(new Params(1000).groupBy("create-bids"));
        this.auctionId = auctionId;
        this.lotId = lotId;
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun() auction %s lot %s", auctionId, lotId);
        CustomerDetailRecord user;
        try {
            user = TenantBuildRules.getInstance().isFeatureAuth0Login()
                    ? refreshUserDataWithSync() : refreshUserData();
        } finally {
            BaseApplication.getAppInstance().getBidController().pendingLotIds.remove(lotId);
        }
        if (user == null) {
            throw new IllegalStateException("User data update failed");
        }
        EventBus.getDefault().post(new UserProfileRefreshedEvent(user));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to update lot %s", lotId);
        EventBus.getDefault().post(new UserProfileRefreshErrorEvent(throwable));
        return false;
    }
}
