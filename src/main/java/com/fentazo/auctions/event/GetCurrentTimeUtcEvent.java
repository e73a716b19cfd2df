package com.fentazo.auctions.event;

public class GetCurrentTimeUtcEvent {

    private final Throwable error;

    public GetCurrentTimeUtcEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
