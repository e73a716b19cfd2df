package com.fentazo.auctions.event;

/** The user's saved searches could not be listed. */
public class GetSavedSearchesErrorEvent {

    private final Throwable error;

    public GetSavedSearchesErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
