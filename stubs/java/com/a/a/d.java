/*
 * Stand-in for the card data of a card-data encryption kit that no registry serves (com.a.a):
 * only the members that the project calls.
 */
package com.a.a;

public final class d {

    private final String number;
    private final String expiry;
    private final String cvv;

    /**
     * @param expiry MMYY
     */
    public d(String number, String expiry, String cvv) {
        this.number = number;
        this.expiry = expiry;
        this.cvv = cvv;
    }

    /** The card as form fields, with the CVV when withCvv is set. */
    public String a(boolean withCvv) {
        StringBuilder sb = new StringBuilder("ccnumber=").append(number).append("&ccexp=").append(expiry);
        if (withCvv && cvv != null) {
            sb.append("&cvv=").append(cvv);
        }
        return sb.toString();
    }
}
