package com.fentazo.auctions.event;

public class AddAddressFailedEvent {

    private final Throwable error;

    public AddAddressFailedEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
