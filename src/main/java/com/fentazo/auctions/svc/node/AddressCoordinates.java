package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * GPS coordinates of a lot's address.
 */
public class AddressCoordinates implements Parcelable
{
    protected double latitude;
    protected double longitude;

    public AddressCoordinates()
    {
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    protected AddressCoordinates(Parcel parcel)
    {
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
    }

    public static final Parcelable.Creator<AddressCoordinates> CREATOR = new Parcelable.Creator<AddressCoordinates>()
    {
        @Override
        public AddressCoordinates createFromParcel(Parcel parcel)
        {
            return new AddressCoordinates(parcel);
        }

        @Override
        public AddressCoordinates[] newArray(int size)
        {
            return new AddressCoordinates[size];
        }
    };
}
