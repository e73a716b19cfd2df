package com.fentazo.auctions.event;

public class GetCurrentTimeUtcErrorEvent extends GetCurrentTimeUtcEvent {

    public GetCurrentTimeUtcErrorEvent(final Throwable throwable) {
        super(throwable);
    }
}
