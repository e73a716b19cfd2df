package com.fentazo.auctions.event;

public class GetAuctionsErrorEvent {

    /** the URL of the failed request */
    public final String url;
    private final Throwable error;

    public GetAuctionsErrorEvent(final String url, final Throwable error) {
        this.url = url;
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
