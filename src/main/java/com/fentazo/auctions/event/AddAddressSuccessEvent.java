package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AddressEntry;

public class AddAddressSuccessEvent {

    public final AddressEntry address;

    public AddAddressSuccessEvent(final AddressEntry address) {
        this.address = address;
    }
}
