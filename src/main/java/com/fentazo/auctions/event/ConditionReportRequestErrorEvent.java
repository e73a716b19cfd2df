package com.fentazo.auctions.event;

public class ConditionReportRequestErrorEvent {

    private final Throwable error;

    public ConditionReportRequestErrorEvent(final Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
