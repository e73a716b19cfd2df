package com.fentazo.auctions.svc.job.auction;

import com.fentazo.auctions.bidding.AuctionController;
import com.fentazo.auctions.event.GetAuctionsErrorEvent;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.api.auctions.AuctionsRetrofitApi;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * Loads one page of an auction list URL. The events carry the URL as asked, so each screen
 * picks its own answers.
 */
public class GetAuctionsJob extends BaseJob {

    private static final String TAG = GetAuctionsJob.class.getSimpleName();

    /** Whether the list holds only auctions the user is registered for (the "registered" parameter). */
    public enum IsRegistered {
        ALWAYS, NEVER
    }

    transient AuctionsApiServiceAdapter apiService;

    private final String url;
    private final IsRegistered isRegistered;

    public GetAuctionsJob(String url) {
        this(url, null);
    }

    public GetAuctionsJob(String url, IsRegistered isRegistered) {
        super(new Params(1000).groupBy("get-auctions"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.url = url;
        this.isRegistered = isRegistered;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        String requestUrl = url;
        if (isRegistered != null) {
            requestUrl += (url.indexOf('?') < 0 ? "?" : "&") + "registered="
                    + isRegistered.name().toLowerCase(Locale.US);
        }
        AuctionsRetrofitApi.QueryResponse<AuctionSummaryEntry> response = apiService.getAuctions(requestUrl);
        done();
        EventBus.getDefault().post(new GetAuctionsResponseEvent(url, response.results, response.query_info));
    }

    private void done() {
        AuctionController controller = BaseApplication.getAppInstance().getAuctionController();
        controller.pendingUrls.remove(url);
        controller.pendingIds.remove(url);
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to load auctions %s", url);
        done();
        EventBus.getDefault().post(new GetAuctionsErrorEvent(url, throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
