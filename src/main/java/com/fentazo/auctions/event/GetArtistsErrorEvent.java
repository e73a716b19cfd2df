package com.fentazo.auctions.event;

public class GetArtistsErrorEvent {

    private final Throwable error;

    public GetArtistsErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
