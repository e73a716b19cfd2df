package com.fentazo.auctions.event;

public class UserRegistrationFailedEvent {

    private final Throwable error;

    public UserRegistrationFailedEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
