package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of an auction.
 */
public class AuctionImageRecord implements Parcelable
{
    protected String detail_url;

    public AuctionImageRecord()
    {
    }

    public String getDetailUrl()
    {
        return detail_url;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(detail_url);
    }

    protected AuctionImageRecord(Parcel parcel)
    {
        detail_url = parcel.readString();
    }

    public static final Parcelable.Creator<AuctionImageRecord> CREATOR = new Parcelable.Creator<AuctionImageRecord>()
    {
        @Override
        public AuctionImageRecord createFromParcel(Parcel parcel)
        {
            return new AuctionImageRecord(parcel);
        }

        @Override
        public AuctionImageRecord[] newArray(int size)
        {
            return new AuctionImageRecord[size];
        }
    };
}
