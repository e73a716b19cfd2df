package com.fentazo.auctions.bidding;

import com.fentazo.auctions.svc.job.artist.WatchArtistJob;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.path.android.jobqueue.JobManager;

/**
 * Starts the artist jobs (artist pages, watching artists).
 */
public final class ArtistsController {

    public final JobManager jobManager;

    public ArtistsController(final JobManager jobManager) {
        this.jobManager = jobManager;
    }

    public void unwatchArtist(final ArtistSummaryEntry artist) {
        jobManager.addJobInBackground(new WatchArtistJob(false, artist));
    }
}
