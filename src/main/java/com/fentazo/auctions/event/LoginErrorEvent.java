package com.fentazo.auctions.event;

public class LoginErrorEvent {

    private final Throwable error;

    public LoginErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
