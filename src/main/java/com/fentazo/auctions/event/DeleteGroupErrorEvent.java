package com.fentazo.auctions.event;

public class DeleteGroupErrorEvent {

    private final Throwable error;

    public DeleteGroupErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
