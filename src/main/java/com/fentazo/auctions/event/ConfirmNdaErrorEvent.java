package com.fentazo.auctions.event;

public class ConfirmNdaErrorEvent {

    public final Throwable error;

    public ConfirmNdaErrorEvent(final Throwable error) {
        this.error = error;
    }
}
