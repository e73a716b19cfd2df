package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

public class WatchItemFailedEvent {

    public final AuctionLotSummaryEntry lot;
    public final String lotId;
    /** the lot's adapter position, -1 when the request came from no list */
    public final int position;
    /** true when a watch failed, false when an unwatch failed */
    public final boolean watch;
    private final Throwable error;

    public WatchItemFailedEvent(final AuctionLotSummaryEntry lot, final int position, final boolean watch,
                                final Throwable error) {
        this.lot = lot;
        this.lotId = lot.getId();
        this.position = position;
        this.watch = watch;
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
