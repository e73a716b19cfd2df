package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

public class AuctionResponseEvent {

    public final AuctionSummaryEntry auction;
    /** true when the auction was loaded from its detail URL */
    public final boolean isDetails;

    public AuctionResponseEvent(final AuctionSummaryEntry auction, final boolean isDetails) {
        this.auction = auction;
        this.isDetails = isDetails;
    }
}
