package com.fentazo.auctions.event;

public class DeleteCreditCardSuccessEvent {

    /** id of the deleted card; subscribers read it as creditCardId and as creditCard */
    public final String creditCardId;
    public final String creditCard;

    public DeleteCreditCardSuccessEvent(final String creditCardId) {
        this.creditCardId = creditCardId;
        this.creditCard = creditCardId;
    }
}
