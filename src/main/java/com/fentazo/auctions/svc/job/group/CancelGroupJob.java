package com.fentazo.auctions.svc.job.group;

import com.fentazo.auctions.event.DeleteGroupErrorEvent;
import com.fentazo.auctions.event.DeleteGroupResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Cancels an either-or group by cancelling its bids; the group goes with them.
 */
public class CancelGroupJob extends BaseJob {

    private static final String TAG = CancelGroupJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final String auctionId;
    private final ArrayList<String> bidIds = new ArrayList<>();

    public CancelGroupJob(String auctionId, BidEntry[] bids) {
        super(new Params(1000).groupBy("create-bids"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.auctionId = auctionId;
        for (BidEntry bid : bids) {
            bidIds.add(bid.getId());
        }
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response;
        try {
            response = apiService.cancelGroup(auctionId, bidIds);
        } finally {
            BaseApplication.getAppInstance().getBidController().pendingCancelGroupAuctionIds.remove(auctionId);
        }
        if (response != null && response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        EventBus.getDefault().post(new DeleteGroupResponseEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to cancel a group of auction %s", auctionId);
        EventBus.getDefault().post(new DeleteGroupErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
