package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.GetCurrentTimeUtcEntry;

public class GetCurrentTimeUtcSuccessEvent {

    public GetCurrentTimeUtcEntry entry;

    public GetCurrentTimeUtcSuccessEvent(final GetCurrentTimeUtcEntry entry) {
        this.entry = entry;
    }
}
