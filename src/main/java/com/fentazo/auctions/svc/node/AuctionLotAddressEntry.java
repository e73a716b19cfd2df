package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a lot (e.g. a property) is.
 */
public class AuctionLotAddressEntry implements Parcelable
{
    protected String address_line_one;
    protected String address_line_two;
    protected String city;
    protected AddressCoordinates gps_coordinates;

    public AuctionLotAddressEntry()
    {
    }

    public String getAddressLineOne()
    {
        return address_line_one;
    }

    public String getAddressLineTwo()
    {
        return address_line_two;
    }

    public String getCity()
    {
        return city;
    }

    public AddressCoordinates getGpsCoordinates()
    {
        return gps_coordinates;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(address_line_one);
        dest.writeString(address_line_two);
        dest.writeString(city);
        dest.writeParcelable(gps_coordinates, flags);
    }

    protected AuctionLotAddressEntry(Parcel parcel)
    {
        address_line_one = parcel.readString();
        address_line_two = parcel.readString();
        city = parcel.readString();
        gps_coordinates = parcel.readParcelable(AddressCoordinates.class.getClassLoader());
    }

    public static final Parcelable.Creator<AuctionLotAddressEntry> CREATOR = new Parcelable.Creator<AuctionLotAddressEntry>()
    {
        @Override
        public AuctionLotAddressEntry createFromParcel(Parcel parcel)
        {
            return new AuctionLotAddressEntry(parcel);
        }

        @Override
        public AuctionLotAddressEntry[] newArray(int size)
        {
            return new AuctionLotAddressEntry[size];
        }
    };
}
