package com.fentazo.auctions.svc.node;

/**
 * Changes to a stored card: its holder, expiry and billing address. Starts from the card's current
 * values.
 */
public class EditCreditCardRequest
{
    public String cardholder_name;
    public int expiration_month;
    public int expiration_year;
    public String address_line1;
    public String address_line2;
    public String address_city;
    public String address_state;
    public String address_zip;
    public String address_country;

    public EditCreditCardRequest(CreditCardEntry card)
    {
        this.cardholder_name = card.getOwnerName();
        this.expiration_month = card.getExpMonth();
        this.expiration_year = card.getExpYear();
        this.address_line1 = card.getAddress();
        this.address_line2 = card.getAddressLineTwo();
        this.address_city = card.getAddressCity();
        this.address_state = card.getAddressState();
        this.address_zip = card.getAddressZip();
        this.address_country = card.getAddressCountry();
    }
}
