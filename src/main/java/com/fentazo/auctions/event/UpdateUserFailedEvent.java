package com.fentazo.auctions.event;

public class UpdateUserFailedEvent {

    public final Throwable error;

    public UpdateUserFailedEvent(final Throwable error) {
        this.error = error;
    }
}
