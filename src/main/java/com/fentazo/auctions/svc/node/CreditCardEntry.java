package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card stored for the user. Its id is also what getCardId and getCreditCardId return. JSON keys
 * match EditCreditCardRequest's.
 */
public class CreditCardEntry implements Parcelable
{
    protected String row_id;
    protected String brand;
    protected String last4;
    protected String cardholder_name;
    protected int expiration_month;
    protected int expiration_year;
    protected String address_line1;
    protected String address_line2;
    protected String address_city;
    protected String address_state;
    protected String address_zip;
    protected String address_country;
    protected boolean is_preferred;

    public CreditCardEntry()
    {
    }

    public String getCardId()
    {
        return row_id;
    }

    public String getCreditCardId()
    {
        return row_id;
    }

    /**
     * Brand and last four digits, e.g. "Visa **** 4242".
     */
    public String getCardInfo()
    {
        StringBuilder sb = new StringBuilder();
        if (brand != null)
        {
            sb.append(brand).append(' ');
        }
        sb.append("**** ");
        if (last4 != null)
        {
            sb.append(last4);
        }
        return sb.toString();
    }

    public String getId()
    {
        return row_id;
    }

    public String getBrand()
    {
        return brand;
    }

    public String getOwnerName()
    {
        return cardholder_name;
    }

    public int getExpMonth()
    {
        return expiration_month;
    }

    public int getExpYear()
    {
        return expiration_year;
    }

    public String getAddress()
    {
        return address_line1;
    }

    public String getAddressLineTwo()
    {
        return address_line2;
    }

    public String getAddressCity()
    {
        return address_city;
    }

    public String getAddressState()
    {
        return address_state;
    }

    public String getAddressZip()
    {
        return address_zip;
    }

    public String getAddressCountry()
    {
        return address_country;
    }

    public boolean isPreferred()
    {
        return is_preferred;
    }

    public void setPreferred(boolean isPreferred)
    {
        this.is_preferred = isPreferred;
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
        dest.writeString(brand);
        dest.writeString(last4);
        dest.writeString(cardholder_name);
        dest.writeInt(expiration_month);
        dest.writeInt(expiration_year);
        dest.writeString(address_line1);
        dest.writeString(address_line2);
        dest.writeString(address_city);
        dest.writeString(address_state);
        dest.writeString(address_zip);
        dest.writeString(address_country);
        dest.writeByte((byte) (is_preferred ? 1 : 0));
    }

    protected CreditCardEntry(Parcel parcel)
    {
        row_id = parcel.readString();
        brand = parcel.readString();
        last4 = parcel.readString();
        cardholder_name = parcel.readString();
        expiration_month = parcel.readInt();
        expiration_year = parcel.readInt();
        address_line1 = parcel.readString();
        address_line2 = parcel.readString();
        address_city = parcel.readString();
        address_state = parcel.readString();
        address_zip = parcel.readString();
        address_country = parcel.readString();
        is_preferred = parcel.readByte() == 1;
    }

    public static final Parcelable.Creator<CreditCardEntry> CREATOR = new Parcelable.Creator<CreditCardEntry>()
    {
        @Override
        public CreditCardEntry createFromParcel(Parcel parcel)
        {
            return new CreditCardEntry(parcel);
        }

        @Override
        public CreditCardEntry[] newArray(int size)
        {
            return new CreditCardEntry[size];
        }
    };
}
