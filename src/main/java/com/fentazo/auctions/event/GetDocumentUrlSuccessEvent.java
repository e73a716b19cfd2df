package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.DocumentUrlEntry;

public class GetDocumentUrlSuccessEvent {

    public final DocumentUrlEntry result;

    public GetDocumentUrlSuccessEvent(final DocumentUrlEntry result) {
        this.result = result;
    }
}
