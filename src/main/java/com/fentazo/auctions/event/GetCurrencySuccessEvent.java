package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CurrencyResponse;

public class GetCurrencySuccessEvent {

    public final CurrencyResponse response;

    public GetCurrencySuccessEvent(final CurrencyResponse response) {
        this.response = response;
    }
}
