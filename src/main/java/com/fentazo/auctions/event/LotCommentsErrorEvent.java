package com.fentazo.auctions.event;

public class LotCommentsErrorEvent {

    private final Throwable error;

    public LotCommentsErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
