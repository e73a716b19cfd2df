package com.fentazo.auctions.svc.job.artist;

import com.fentazo.auctions.event.GetArtistsErrorEvent;
import com.fentazo.auctions.event.GetArtistsResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Loads one page of an artists URL.
 */
public class ArtistPageJob extends BaseJob {

    private static final String TAG = ArtistPageJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final String url;

    public ArtistPageJob(String url) {
        super(new Params(1000).groupBy("artist-page"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.url = url;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new GetArtistsResponseEvent(apiService.getArtists(url)));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to load artists %s", url);
        EventBus.getDefault().post(new GetArtistsErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
