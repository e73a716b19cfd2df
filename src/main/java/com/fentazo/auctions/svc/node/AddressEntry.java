package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A postal address of the user (home, shipping or a card's billing address).
 */
public class AddressEntry implements Parcelable
{
    protected String row_id;
    protected String type;
    protected String address_name;
    protected String address_line1;
    protected String address_line2;
    protected String locality;
    protected String state;
    protected String postal_code;
    protected String country;
    protected String country_code;

    public AddressEntry()
    {
    }

    public String getId()
    {
        return row_id;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setAddressName(String addressName)
    {
        this.address_name = addressName;
    }

    public String getAddressLine1()
    {
        return address_line1;
    }

    public void setAddressLine1(String addressLine1)
    {
        this.address_line1 = addressLine1;
    }

    public String getAddressLine2()
    {
        return address_line2;
    }

    public void setAddressLine2(String addressLine2)
    {
        this.address_line2 = addressLine2;
    }

    public String getLocality()
    {
        return locality;
    }

    public void setLocality(String locality)
    {
        this.locality = locality;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getPostalCode()
    {
        return postal_code;
    }

    public void setPostalCode(String postalCode)
    {
        this.postal_code = postalCode;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public String getCountryCode()
    {
        return country_code;
    }

    public void setCountryCode(String countryCode)
    {
        this.country_code = countryCode;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(row_id);
        dest.writeString(type);
        dest.writeString(address_name);
        dest.writeString(address_line1);
        dest.writeString(address_line2);
        dest.writeString(locality);
        dest.writeString(state);
        dest.writeString(postal_code);
        dest.writeString(country);
        dest.writeString(country_code);
    }

    protected AddressEntry(Parcel parcel)
    {
        row_id = parcel.readString();
        type = parcel.readString();
        address_name = parcel.readString();
        address_line1 = parcel.readString();
        address_line2 = parcel.readString();
        locality = parcel.readString();
        state = parcel.readString();
        postal_code = parcel.readString();
        country = parcel.readString();
        country_code = parcel.readString();
    }

    public static final Parcelable.Creator<AddressEntry> CREATOR = new Parcelable.Creator<AddressEntry>()
    {
        @Override
        public AddressEntry createFromParcel(Parcel parcel)
        {
            return new AddressEntry(parcel);
        }

        @Override
        public AddressEntry[] newArray(int size)
        {
            return new AddressEntry[size];
        }
    };
}
