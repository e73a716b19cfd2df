package com.fentazo.auctions.bidding;

import com.fentazo.auctions.svc.job.bid.DeleteBidJob;
import com.fentazo.auctions.svc.job.bid.PlaceBidJob;
import com.fentazo.auctions.svc.node.BidEntry;
import com.path.android.jobqueue.JobManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the bidding jobs: absentee bids, registrations, either-or groups, pickups. The pending
 * sets let screens queue one request per lot or auction; the jobs take their key out when they end.
 */
public final class BidController {

    public final JobManager jobManager;

    /** Lots whose details are being fetched for the bid screen (AuctionLotJob). */
    public final Set<String> pendingLotIds = Collections.synchronizedSet(new HashSet<String>());

    /** Auctions with a registration being sent (RegisterAuctionJob). */
    public final Set<String> pendingRegistrations = Collections.synchronizedSet(new HashSet<String>());

    public final Set<String> pendingGroupBidAuctionIds = Collections.synchronizedSet(new HashSet<String>());

    public final Set<String> pendingDeleteGroupAuctionIds = Collections.synchronizedSet(new HashSet<String>());

    public final Set<String> pendingCancelGroupAuctionIds = Collections.synchronizedSet(new HashSet<String>());

    public BidController(final JobManager jobManager) {
        this.jobManager = jobManager;
    }

    /** Places or changes the user's absentee bid on a lot; BidSubmitResponseEvent tells the outcome. */
    public void placeBid(final String auctionId, final String lotId, final BidEntry bid) {
        jobManager.addJobInBackground(new PlaceBidJob(auctionId, lotId, bid));
    }

    public void submitBid(final String auctionId, final String lotId, final BidEntry bid) {
        placeBid(auctionId, lotId, bid);
    }

    /** Deletes the user's absentee bid on a lot; DeleteBidResponseEvent tells the outcome. */
    public void deleteBid(final String auctionId, final String lotId, final BidEntry bid) {
        jobManager.addJobInBackground(new DeleteBidJob(auctionId, lotId, bid));
    }
}
