package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.stripe.android.model.Card;

/**
 * A card as the payment service tokenized it: the service's name ("stripe", "nmi", "cardconnect"),
 * its token, and the card's non-secret data. The card number and CVC never get here.
 */
public class TokenizedCreditCard implements Parcelable
{
    protected String payment_service;
    protected String token;
    protected String cardholder_name;
    protected String brand;
    protected String last4;
    protected int expiration_month;
    protected int expiration_year;
    protected String address_line1;
    protected String address_line2;
    protected String address_city;
    protected String address_state;
    protected String address_zip;
    protected String address_country;

    public TokenizedCreditCard()
    {
    }

    public TokenizedCreditCard(String paymentService, String token)
    {
        this.payment_service = paymentService;
        this.token = token;
    }

    /**
     * Copies the card's holder, brand, last four digits, expiry and billing address.
     */
    public void setCustomerData(Card card, String paymentService)
    {
        this.payment_service = paymentService;
        this.cardholder_name = card.getName();
        this.brand = card.getBrand();
        this.last4 = card.getLast4();
        this.expiration_month = card.getExpMonth() != null ? card.getExpMonth() : 0;
        this.expiration_year = card.getExpYear() != null ? card.getExpYear() : 0;
        this.address_line1 = card.getAddressLine1();
        this.address_line2 = card.getAddressLine2();
        this.address_city = card.getAddressCity();
        this.address_state = card.getAddressState();
        this.address_zip = card.getAddressZip();
        this.address_country = card.getAddressCountry();
    }

    public String getPaymentService()
    {
        return payment_service;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(payment_service);
        dest.writeString(token);
        dest.writeString(cardholder_name);
        dest.writeString(brand);
        dest.writeString(last4);
        dest.writeInt(expiration_month);
        dest.writeInt(expiration_year);
        dest.writeString(address_line1);
        dest.writeString(address_line2);
        dest.writeString(address_city);
        dest.writeString(address_state);
        dest.writeString(address_zip);
        dest.writeString(address_country);
    }

    protected TokenizedCreditCard(Parcel parcel)
    {
        payment_service = parcel.readString();
        token = parcel.readString();
        cardholder_name = parcel.readString();
        brand = parcel.readString();
        last4 = parcel.readString();
        expiration_month = parcel.readInt();
        expiration_year = parcel.readInt();
        address_line1 = parcel.readString();
        address_line2 = parcel.readString();
        address_city = parcel.readString();
        address_state = parcel.readString();
        address_zip = parcel.readString();
        address_country = parcel.readString();
    }

    public static final Parcelable.Creator<TokenizedCreditCard> CREATOR = new Parcelable.Creator<TokenizedCreditCard>()
    {
        @Override
        public TokenizedCreditCard createFromParcel(Parcel parcel)
        {
            return new TokenizedCreditCard(parcel);
        }

        @Override
        public TokenizedCreditCard[] newArray(int size)
        {
            return new TokenizedCreditCard[size];
        }
    };
}
