package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.adapter.comments.CommentEntry;
import com.fentazo.auctions.event.LotCommentsErrorEvent;
import com.fentazo.auctions.event.LotCommentsResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.api.auctions.AuctionsRetrofitApi;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Loads up to count comments of a lot, newest first; the query info holds the total count.
 */
public class LotCommentsJob extends BaseJob {

    private static final String TAG = LotCommentsJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final String lotId;
    private final String count;

    public LotCommentsJob(String lotId, String count) {
        super(new Params(1000).groupBy("lot-comments"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.lotId = lotId;
        this.count = count;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        AuctionsRetrofitApi.QueryResponse<CommentEntry> response = apiService.getLotComments(lotId, count);
        EventBus.getDefault().post(new LotCommentsResponseEvent(response.results, response.query_info));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to load the comments of lot %s", lotId);
        EventBus.getDefault().post(new LotCommentsErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
