package com.fentazo.auctions.svc.job.auction;

import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionDetailEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Loads one auction from its URL and posts it as AuctionResponseEvent, with isDetails telling
 * whether it was loaded with its details.
 */
public class GetAuctionJob extends BaseJob {

    private static final String TAG = GetAuctionJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final String url;
    private final boolean isDetails;

    public GetAuctionJob(String url, boolean isDetails) {
        super(new Params(1000).groupBy("get-auction"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.url = url;
        this.isDetails = isDetails;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        AuctionDetailEntry auction = apiService.getAuction(url);
        if (auction == null) {
            throw new IllegalStateException("No auction at " + url);
        }
        EventBus.getDefault().post(new AuctionResponseEvent(auction, isDetails));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Screens keep the summary they have; a later request may try again.
        LogUtil.LOGE(TAG, throwable, "Failed to load auction %s", url);
        BaseApplication.getAppInstance().getAuctionController().requestedDetailUrls.remove(url);
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
