package com.fentazo.auctions.event;

public class UserChangePasswordErrorEvent {

    private final Throwable error;

    public UserChangePasswordErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
