/*
 * Stand-in for the card data of a card-tokenizing SDK that no registry serves
 * (com.mirivo.consumersdk): only the members that the project calls.
 */
package com.mirivo.consumersdk.domain;

public final class CCConsumerCardInfo {

    private String cardNumber;
    private String cvv;
    private String expirationDate;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    /** MM/YY. */
    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
}
