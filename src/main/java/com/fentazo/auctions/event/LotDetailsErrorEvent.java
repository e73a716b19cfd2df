package com.fentazo.auctions.event;

public class LotDetailsErrorEvent {

    private final Throwable error;

    public LotDetailsErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
