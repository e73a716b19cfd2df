package com.fentazo.auctions.event;

public class GetDocumentUrlErrorEvent {

    private final Throwable error;

    public GetDocumentUrlErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
