package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CreditCardEntry;

public class RegisterCreditCardSuccessEvent {

    public final CreditCardEntry creditCard;

    public RegisterCreditCardSuccessEvent(final CreditCardEntry creditCard) {
        this.creditCard = creditCard;
    }
}
