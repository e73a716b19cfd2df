package com.fentazo.auctions.event;

public class LotQueryErrorEvent {

    /** the URL of the failed query; subscribers read it as url and as query */
    public final String url;
    public final String query;
    private final Throwable error;

    public LotQueryErrorEvent(final String url, final Throwable error) {
        this.url = url;
        this.query = url;
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
