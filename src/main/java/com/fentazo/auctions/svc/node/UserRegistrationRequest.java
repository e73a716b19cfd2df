package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.stripe.android.model.Card;

/**
 * A new account. The card entered while signing up stays on the device (transient): the
 * registration job tokenizes it into credit_card and clears it.
 */
public class UserRegistrationRequest implements Parcelable
{
    public String title;
    public String given_name;
    public String family_name;
    public String email_address;
    public String password;
    public String phone_number;
    public String company_name;
    public String username_alias;
    public Boolean opt_in_marketing;
    public AddressEntry shipping_address;
    public AddressEntry billing_address;
    public String preferred_payment_method;
    public TokenizedCreditCard credit_card;

    public UserRegistrationRequest()
    {
    }

    /** not sent and not parceled */
    public transient Card card;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(title);
        dest.writeString(given_name);
        dest.writeString(family_name);
        dest.writeString(email_address);
        dest.writeString(password);
        dest.writeString(phone_number);
        dest.writeString(company_name);
        dest.writeString(username_alias);
        dest.writeValue(opt_in_marketing);
        dest.writeParcelable(shipping_address, flags);
        dest.writeParcelable(billing_address, flags);
        dest.writeString(preferred_payment_method);
        dest.writeParcelable(credit_card, flags);
    }

    protected UserRegistrationRequest(Parcel parcel)
    {
        title = parcel.readString();
        given_name = parcel.readString();
        family_name = parcel.readString();
        email_address = parcel.readString();
        password = parcel.readString();
        phone_number = parcel.readString();
        company_name = parcel.readString();
        username_alias = parcel.readString();
        opt_in_marketing = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        shipping_address = parcel.readParcelable(AddressEntry.class.getClassLoader());
        billing_address = parcel.readParcelable(AddressEntry.class.getClassLoader());
        preferred_payment_method = parcel.readString();
        credit_card = parcel.readParcelable(TokenizedCreditCard.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserRegistrationRequest> CREATOR = new Parcelable.Creator<UserRegistrationRequest>()
    {
        @Override
        public UserRegistrationRequest createFromParcel(Parcel parcel)
        {
            return new UserRegistrationRequest(parcel);
        }

        @Override
        public UserRegistrationRequest[] newArray(int size)
        {
            return new UserRegistrationRequest[size];
        }
    };
}
