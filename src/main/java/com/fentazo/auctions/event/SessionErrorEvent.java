package com.fentazo.auctions.event;

/**
 * Posted when the server no longer accepts the user's session; subscribers log the user out.
 */
public class SessionErrorEvent {

    private final Throwable error;

    public SessionErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
