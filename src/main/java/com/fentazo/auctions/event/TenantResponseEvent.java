package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.TenantResponse;

public class TenantResponseEvent {

    public final TenantResponse tenantResponse;

    public TenantResponseEvent(final TenantResponse tenantResponse) {
        this.tenantResponse = tenantResponse;
    }
}
