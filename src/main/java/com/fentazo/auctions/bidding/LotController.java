package com.fentazo.auctions.bidding;

import com.fentazo.auctions.svc.job.lot.ConfirmNdaJob;
import com.fentazo.auctions.svc.job.lot.GetDocumentUrlJob;
import com.fentazo.auctions.svc.job.lot.LotCommentsJob;
import com.fentazo.auctions.svc.job.lot.LotDetailsJob;
import com.fentazo.auctions.svc.job.lot.LotQueryJob;
import com.fentazo.auctions.svc.job.lot.WatchLotJob;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.path.android.jobqueue.JobManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the lot jobs: lot queries and details, watching, comments, NDA confirmation and
 * document links. Each job posts its outcome on the default EventBus.
 */
public final class LotController {

    public static final String TAG = LotController.class.getSimpleName();

    public final JobManager jobManager;

    /** Set while a watch or unwatch job of the lot details screen runs; WatchLotJob clears it. */
    public volatile boolean isWatchRequestRunning;

    /** Lot detail URLs being fetched; LotDetailsJob takes its URL out when it ends. */
    public final Set<String> pendingLotDetailUrls = Collections.synchronizedSet(new HashSet<String>());

    public LotController(final JobManager jobManager) {
        this.jobManager = jobManager;
    }

    /** Runs a lot query URL; useSession false sends it without the user's token. */
    public void queryLots(final String url, final boolean useSession) {
        jobManager.addJobInBackground(new LotQueryJob(url, useSession));
    }

    public void loadAuctionLots(final String url, final boolean useSession) {
        queryLots(url, useSession);
    }

    public boolean isLoadingLotDetail(final String url) {
        return pendingLotDetailUrls.contains(url);
    }

    public boolean isLotDetailRequestPending(final String url) {
        return isLoadingLotDetail(url);
    }

    public void loadLotDetail(final String url) {
        if (url != null && pendingLotDetailUrls.add(url)) {
            jobManager.addJobInBackground(new LotDetailsJob(url));
        }
    }

    public void requestLotDetails(final String url) {
        loadLotDetail(url);
    }

    public void watchItem(final AuctionLotSummaryEntry lot, final int position) {
        jobManager.addJobInBackground(new WatchLotJob(true, lot, position));
    }

    public void unwatchItem(final AuctionLotSummaryEntry lot, final int position) {
        jobManager.addJobInBackground(new WatchLotJob(false, lot, position));
    }

    public void watchLot(final AuctionLotSummaryEntry lot, final int position) {
        watchItem(lot, position);
    }

    public void unwatchLot(final AuctionLotSummaryEntry lot, final int position) {
        unwatchItem(lot, position);
    }

    /** Loads up to count comments of a lot. */
    public void requestLotComments(final String lotId, final String count) {
        jobManager.addJobInBackground(new LotCommentsJob(lotId, count));
    }

    public void fetchComments(final String lotId, final String count) {
        requestLotComments(lotId, count);
    }

    public void confirmNda(final String lotId) {
        jobManager.addJobInBackground(new ConfirmNdaJob(lotId));
    }

    public void requestDocumentUrl(final String url) {
        jobManager.addJobInBackground(new GetDocumentUrlJob(url));
    }
}
