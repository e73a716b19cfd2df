package com.fentazo.auctions.event;

public class UserResetPasswordErrorEvent {

    private final Throwable error;

    public UserResetPasswordErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
