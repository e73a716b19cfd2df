package com.fentazo.auctions.event;

public class UpdateRegistrationFailedEvent {

    private final Throwable error;

    public UpdateRegistrationFailedEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
