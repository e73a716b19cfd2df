package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CreditCardEntry;

public class EditCardSuccessEvent {

    public final CreditCardEntry creditCard;

    public EditCardSuccessEvent(final CreditCardEntry creditCard) {
        this.creditCard = creditCard;
    }
}
