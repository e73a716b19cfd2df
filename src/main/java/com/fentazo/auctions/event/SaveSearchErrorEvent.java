package com.fentazo.auctions.event;

public class SaveSearchErrorEvent {

    private final Throwable error;

    public SaveSearchErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
