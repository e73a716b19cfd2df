package com.fentazo.auctions.event;

public class BidSubmitErrorEvent {

    private final Throwable error;

    public BidSubmitErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
