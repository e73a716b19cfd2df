package com.fentazo.auctions.svc.job.bid;

import com.fentazo.auctions.event.DeleteBidErrorEvent;
import com.fentazo.auctions.event.DeleteBidResponseEvent;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.user.BaseUserJob;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Deletes the user's absentee bid on a lot, then reloads the user's details.
 */
public class DeleteBidJob extends BaseUserJob {

    private static final String TAG = DeleteBidJob.class.getSimpleName();

    private final String auctionId;
    private final String lotId;
    private final BidEntry bid;

    public DeleteBidJob(String auctionId, String lotId, BidEntry bid) {
        super(new Params(1000).groupBy("create-bids"));
        this.auctionId = auctionId;
        this.lotId = lotId;
        this.bid = bid;
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response = apiService.deleteBid(auctionId, lotId, bid.getId());
        if (response != null && response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        if (TenantBuildRules.getInstance().isFeatureAuth0Login()) {
            refreshUserDataWithSync();
        } else {
            refreshUserData();
        }
        EventBus.getDefault().post(new DeleteBidResponseEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to delete a bid");
        EventBus.getDefault().post(new DeleteBidErrorEvent(JobErrorWrapper.wrap(throwable)));
        return false;
    }
}
