package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;

public class BidSubmitResponseEvent {

    public final BidEntry bidEntry;
    /** the timed-auction bid, or null; subscribers read it as timedAuctionBidEntry and as b */
    public final TimedAuctionBidEntry timedAuctionBidEntry;
    public final TimedAuctionBidEntry b;

    public BidSubmitResponseEvent(final BidEntry bidEntry, final TimedAuctionBidEntry timedAuctionBidEntry) {
        this.bidEntry = bidEntry;
        this.timedAuctionBidEntry = timedAuctionBidEntry;
        this.b = timedAuctionBidEntry;
    }
}
