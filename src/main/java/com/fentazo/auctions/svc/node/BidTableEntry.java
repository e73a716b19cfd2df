package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of an auction's bid table; for percentage bidding the first step is the starting value.
 */
public class BidTableEntry implements Parcelable
{
    protected String value;

    public BidTableEntry()
    {
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(value);
    }

    protected BidTableEntry(Parcel parcel)
    {
        value = parcel.readString();
    }

    public static final Parcelable.Creator<BidTableEntry> CREATOR = new Parcelable.Creator<BidTableEntry>()
    {
        @Override
        public BidTableEntry createFromParcel(Parcel parcel)
        {
            return new BidTableEntry(parcel);
        }

        @Override
        public BidTableEntry[] newArray(int size)
        {
            return new BidTableEntry[size];
        }
    };
}
