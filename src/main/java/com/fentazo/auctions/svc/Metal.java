package com.fentazo.auctions.svc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A metal's spot price that an auction quotes (its commodity type, e.g. "gold", and the price in
 * the auction's currency).
 */
public class Metal implements Parcelable
{
    protected String commodity_type;
    protected String spot_price;

    public Metal()
    {
    }

    public String getCommodityType()
    {
        return commodity_type;
    }

    public String getSpotPrice()
    {
        return spot_price;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(commodity_type);
        dest.writeString(spot_price);
    }

    protected Metal(Parcel parcel)
    {
        commodity_type = parcel.readString();
        spot_price = parcel.readString();
    }

    public static final Parcelable.Creator<Metal> CREATOR = new Parcelable.Creator<Metal>()
    {
        @Override
        public Metal createFromParcel(Parcel parcel)
        {
            return new Metal(parcel);
        }

        @Override
        public Metal[] newArray(int size)
        {
            return new Metal[size];
        }
    };
}
