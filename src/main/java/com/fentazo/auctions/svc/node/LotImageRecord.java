package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a lot.
 */
public class LotImageRecord implements Parcelable
{
    protected String detail_url;

    public LotImageRecord()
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

    protected LotImageRecord(Parcel parcel)
    {
        detail_url = parcel.readString();
    }

    public static final Parcelable.Creator<LotImageRecord> CREATOR = new Parcelable.Creator<LotImageRecord>()
    {
        @Override
        public LotImageRecord createFromParcel(Parcel parcel)
        {
            return new LotImageRecord(parcel);
        }

        @Override
        public LotImageRecord[] newArray(int size)
        {
            return new LotImageRecord[size];
        }
    };
}
