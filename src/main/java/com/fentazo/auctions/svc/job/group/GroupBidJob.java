package com.fentazo.auctions.svc.job.group;

import com.fentazo.auctions.event.SetQuantityErrorEvent;
import com.fentazo.auctions.event.SetQuantityResponseEvent;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.EitherOrEntry;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Saves the user's either-or groups of an auction (each group's name and how many of its lots
 * the user wants to win).
 */
public class GroupBidJob extends BaseJob {

    private static final String TAG = GroupBidJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final String auctionId;
    private final EitherOrEntry groups;

    public GroupBidJob(String auctionId, EitherOrEntry groups) {
        super(new Params(1000).groupBy("create-bids"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.auctionId = auctionId;
        this.groups = groups;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response;
        try {
            response = apiService.saveGroup(auctionId, groups);
        } finally {
            BaseApplication.getAppInstance().getBidController().pendingGroupBidAuctionIds.remove(auctionId);
        }
        if (response != null && response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        EventBus.getDefault().post(new SetQuantityResponseEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to save the groups of auction %s", auctionId);
        EventBus.getDefault().post(new SetQuantityErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
