package com.fentazo.auctions.svc.job.search;

import com.fentazo.auctions.event.SaveSearchErrorEvent;
import com.fentazo.auctions.event.SaveSearchSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Saves a search for the user, to be notified of new lots matching it.
 */
public class SaveSearchJob extends BaseJob {

    private static final String TAG = SaveSearchJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final SavedSearchEntry search;

    public SaveSearchJob(SavedSearchEntry search) {
        super(new Params(1000).groupBy("save-search"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.search = search;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        apiService.saveSearch(search);
        EventBus.getDefault().post(new SaveSearchSuccessEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to save a search");
        EventBus.getDefault().post(new SaveSearchErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
