package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.api.auctions.AuctionsRetrofitApi;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Runs one lot query URL (a page of lots). The events carry the URL as asked, so each screen
 * picks its own answers.
 */
public class LotQueryJob extends BaseJob {

    private static final String TAG = LotQueryJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final String url;
    private final boolean useSession;

    /**
     * @param useSession false to send the query without the user's token (lots as anyone sees them)
     */
    public LotQueryJob(String url, boolean useSession) {
        super(new Params(1000));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.url = url;
        this.useSession = useSession;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        AuctionsRetrofitApi.QueryResponse<AuctionLotSummaryEntry> response = apiService.queryLots(url, useSession);
        EventBus.getDefault().post(new LotQueryResponseEvent(url, response.results, response.query_info));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Lot query failed %s", url);
        EventBus.getDefault().post(new LotQueryErrorEvent(url, throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
