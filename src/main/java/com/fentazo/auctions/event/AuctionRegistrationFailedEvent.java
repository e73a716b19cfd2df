package com.fentazo.auctions.event;

public class AuctionRegistrationFailedEvent {

    private final Throwable error;

    public AuctionRegistrationFailedEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
