package com.fentazo.auctions.event;

public class DeleteBidErrorEvent {

    private final Throwable error;

    public DeleteBidErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
