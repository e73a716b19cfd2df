package com.fentazo.auctions.event;

public class SetQuantityErrorEvent {

    private final Throwable error;

    public SetQuantityErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
