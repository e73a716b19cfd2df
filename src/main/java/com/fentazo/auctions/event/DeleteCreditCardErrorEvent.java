package com.fentazo.auctions.event;

public class DeleteCreditCardErrorEvent {

    private final Throwable error;

    public DeleteCreditCardErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
