package com.fentazo.auctions.svc.job.search;

import com.fentazo.auctions.event.GetSavedSearchesErrorEvent;
import com.fentazo.auctions.event.GetSavedSearchesResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Lists the user's saved searches.
 */
public class GetSavedSearchesJob extends BaseJob {

    private static final String TAG = GetSavedSearchesJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    public GetSavedSearchesJob() {
        super(new Params(1000).groupBy("save-search"));
        apiService = BaseApplication.getAppInstance().getApiService();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new GetSavedSearchesResponseEvent(apiService.getSavedSearches().results));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to list the saved searches");
        EventBus.getDefault().post(new GetSavedSearchesErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
