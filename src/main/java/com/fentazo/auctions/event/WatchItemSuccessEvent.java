package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

public class WatchItemSuccessEvent {

    /** the lot; subscribers read it as lot and as entry */
    public final AuctionLotSummaryEntry lot;
    public final AuctionLotSummaryEntry entry;
    public final String lotId;
    /** the lot's adapter position, -1 when the request came from no list */
    public final int position;
    /** the lot's new watch state; subscribers read it as watched and as isWatched */
    public final boolean watched;
    public final boolean isWatched;

    public WatchItemSuccessEvent(final AuctionLotSummaryEntry lot, final int position, final boolean watched) {
        this.lot = lot;
        this.entry = lot;
        this.lotId = lot.getId();
        this.position = position;
        this.watched = watched;
        this.isWatched = watched;
    }
}
