package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.LotDetailsErrorEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Loads a lot's details from its detail URL.
 */
public class LotDetailsJob extends BaseJob {

    private static final String TAG = LotDetailsJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final String url;

    public LotDetailsJob(String url) {
        super(new Params(1000));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.url = url;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        AuctionLotDetailEntry lot;
        try {
            lot = apiService.getLotDetail(url);
        } finally {
            BaseApplication.getAppInstance().getLotController().pendingLotDetailUrls.remove(url);
        }
        if (lot == null) {
            throw new IllegalStateException("No lot at " + url);
        }
        EventBus.getDefault().post(new LotDetailsResponseEvent(url, lot));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to load lot %s", url);
        EventBus.getDefault().post(new LotDetailsErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
