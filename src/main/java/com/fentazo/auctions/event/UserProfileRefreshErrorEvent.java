package com.fentazo.auctions.event;

public class UserProfileRefreshErrorEvent {

    public final Throwable error;

    public UserProfileRefreshErrorEvent(final Throwable error) {
        this.error = error;
    }
}
