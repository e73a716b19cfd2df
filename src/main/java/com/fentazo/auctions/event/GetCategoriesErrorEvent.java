package com.fentazo.auctions.event;

public class GetCategoriesErrorEvent {

    private final Throwable error;

    public GetCategoriesErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
