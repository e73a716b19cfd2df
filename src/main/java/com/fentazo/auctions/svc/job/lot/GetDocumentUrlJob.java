package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.GetDocumentUrlErrorEvent;
import com.fentazo.auctions.event.GetDocumentUrlSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Asks the server for the address a lot document can be downloaded from.
 */
public class GetDocumentUrlJob extends BaseJob {

    private static final String TAG = GetDocumentUrlJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final String url;

    public GetDocumentUrlJob(String url) {
        super(new Params(1000).groupBy("document-url"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.url = url;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new GetDocumentUrlSuccessEvent(apiService.getDocumentUrl(url)));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to get the document address %s", url);
        EventBus.getDefault().post(new GetDocumentUrlErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
