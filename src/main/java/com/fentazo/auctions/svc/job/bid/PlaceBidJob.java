package com.fentazo.auctions.svc.job.bid;

import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.user.BaseUserJob;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Places or changes the user's absentee (maximum) bid on a lot. The server answers with the bid as
 * stored, which may carry the timed-auction state of the lot; the user's details, which hold the
 * bids, are reloaded before success is posted.
 */
public class PlaceBidJob extends BaseUserJob {

    private static final String TAG = PlaceBidJob.class.getSimpleName();

    private final String auctionId;
    private final String lotId;
    private final BidEntry bid;

    public PlaceBidJob(String auctionId, String lotId, BidEntry bid) {
        super(new Params(1000).groupBy("create-bids"));
        this.auctionId = auctionId;
        this.lotId = lotId;
        this.bid = bid;
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");
        BidEntry placed = apiService.placeBid(auctionId, lotId, bid);
        if (placed == null) {
            throw new JobErrorWrapper.JobFailureException(new IllegalStateException("No bid in the answer"));
        }
        if (TenantBuildRules.getInstance().isFeatureAuth0Login()) {
            refreshUserDataWithSync();
        } else {
            refreshUserData();
        }
        EventBus.getDefault().post(new BidSubmitResponseEvent(placed, placed.getTimedAuctionBid()));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to place a bid");
        EventBus.getDefault().post(new BidSubmitErrorEvent(JobErrorWrapper.wrap(throwable)));
        return false;
    }
}
