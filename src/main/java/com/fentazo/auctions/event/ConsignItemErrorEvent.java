package com.fentazo.auctions.event;

public class ConsignItemErrorEvent {

    private final Throwable error;

    public ConsignItemErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
