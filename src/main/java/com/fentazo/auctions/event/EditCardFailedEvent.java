package com.fentazo.auctions.event;

public class EditCardFailedEvent {

    private final Throwable error;

    public EditCardFailedEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
