package com.fentazo.auctions.svc.job.auction;

import com.fentazo.auctions.event.GetCategoriesErrorEvent;
import com.fentazo.auctions.event.GetCategoriesResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Loads the categories (departments) of a categories URL.
 */
public class GetCategoriesJob extends BaseJob {

    private static final String TAG = GetCategoriesJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final String url;

    public GetCategoriesJob(String url) {
        super(new Params(1000).groupBy("get-categories"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.url = url;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new GetCategoriesResponseEvent(apiService.getCategories(url)));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to load categories %s", url);
        EventBus.getDefault().post(new GetCategoriesErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
