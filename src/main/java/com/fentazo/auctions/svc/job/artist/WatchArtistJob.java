package com.fentazo.auctions.svc.job.artist;

import com.fentazo.auctions.event.WatchArtistFailedEvent;
import com.fentazo.auctions.event.WatchArtistSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Watches (watch true) or unwatches an artist through the artist's watch URL.
 */
public class WatchArtistJob extends BaseJob {

    private static final String TAG = WatchArtistJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final boolean watch;
    private final String artistId;
    private final String watchUrl;

    public WatchArtistJob(boolean watch, ArtistSummaryEntry artist) {
        super(new Params(1000).groupBy("watch-artist"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.watch = watch;
        this.artistId = artist.getId();
        this.watchUrl = artist.getWatchUrl();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response = apiService.setWatched(watchUrl, watch);
        if (response != null && response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        EventBus.getDefault().post(new WatchArtistSuccessEvent(artistId, watchUrl, watch));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to change the watch of artist %s", artistId);
        EventBus.getDefault().post(new WatchArtistFailedEvent(artistId, watchUrl, watch, throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
