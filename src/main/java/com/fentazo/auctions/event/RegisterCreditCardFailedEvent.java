package com.fentazo.auctions.event;

public class RegisterCreditCardFailedEvent {

    private final Throwable error;

    public RegisterCreditCardFailedEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
