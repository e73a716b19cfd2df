package com.fentazo.auctions.bidding;

import android.app.Activity;
import android.content.Intent;

import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.job.auction.GetAuctionJob;
import com.fentazo.auctions.svc.job.live.JoinRoomJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.path.android.jobqueue.JobManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the auction jobs: auction lists and details, and joining a live sale. The pending sets
 * let screens queue a request once; the jobs take their key out when they end.
 */
public final class AuctionController {

    public final JobManager jobManager;

    /** The same job manager, under the name some screens use. */
    public final JobManager jobQueue;

    /** Auction list URLs being fetched (GetAuctionsJob). */
    public final Set<String> pendingUrls = Collections.synchronizedSet(new HashSet<String>());

    /** Auction list requests of the user's registered auctions being fetched. */
    public final Set<String> pendingIds = Collections.synchronizedSet(new HashSet<String>());

    /** Auction detail URLs asked for once (GetAuctionJob with details). */
    public final Set<String> requestedDetailUrls = Collections.synchronizedSet(new HashSet<String>());

    public AuctionController(final JobManager jobManager) {
        this.jobManager = jobManager;
        this.jobQueue = jobManager;
    }

    /** Loads one auction with its details; AuctionResponseEvent carries it. */
    public void requestAuction(final String auctionId) {
        jobManager.addJobInBackground(new GetAuctionJob(AuctionsApiURLs.getAuctionURL(auctionId), true));
    }

    /** Joins the live sale room of an auction; LiveSales.JoinRoomResponseEvent tells the outcome. */
    public void joinLiveSale(final Activity activity, final AuctionSummaryEntry auction) {
        jobManager.addJobInBackground(new JoinRoomJob(auction, activity.getApplicationContext()));
    }

    public void joinLiveSalesRoom(final Activity activity, final AuctionSummaryEntry auction) {
        joinLiveSale(activity, auction);
    }

    /** Opens an auction's lots screen. */
    public void openAuctionDetails(final Activity activity, final AuctionSummaryEntry auction) {
        final Intent intent = new Intent(activity, AuctionLotsActivity.class);
        intent.putExtra(AuctionLotsActivity.ARG_AUCTION, auction);
        activity.startActivity(intent);
    }
}
