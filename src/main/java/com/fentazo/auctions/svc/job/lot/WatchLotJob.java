package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.WatchItemFailedEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Watches (watch true) or unwatches a lot through its watch URL. The events carry the lot and its
 * position in the list that asked (-1 when none).
 */
public class WatchLotJob extends BaseJob {

    private static final String TAG = WatchLotJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final boolean watch;
    private final AuctionLotSummaryEntry lot;
    private final int position;

    public WatchLotJob(boolean watch, AuctionLotSummaryEntry lot) {
        this(watch, lot, -1);
    }

    public WatchLotJob(boolean watch, AuctionLotSummaryEntry lot, int position) {
        super(new Params(1000).groupBy("watch-lot"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.watch = watch;
        this.lot = lot;
        this.position = position;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response;
        try {
            response = apiService.setWatched(lot.getWatchUrl(), watch);
        } finally {
            BaseApplication.getAppInstance().getLotController().isWatchRequestRunning = false;
        }
        if (response != null && response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        EventBus.getDefault().post(new WatchItemSuccessEvent(lot, position, watch));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to change the watch of lot %s", lot.getId());
        EventBus.getDefault().post(new WatchItemFailedEvent(lot, position, watch, throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
