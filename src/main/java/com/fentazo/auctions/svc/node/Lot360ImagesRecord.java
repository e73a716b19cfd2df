package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A 360-degree view of a lot: the URLs of its frames, in turning order.
 */
public class Lot360ImagesRecord implements Parcelable
{
    protected ArrayList<String> frames;

    public Lot360ImagesRecord()
    {
    }

    public ArrayList<String> getFrames()
    {
        return frames;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeStringList(frames);
    }

    protected Lot360ImagesRecord(Parcel parcel)
    {
        frames = parcel.createStringArrayList();
    }

    public static final Parcelable.Creator<Lot360ImagesRecord> CREATOR = new Parcelable.Creator<Lot360ImagesRecord>()
    {
        @Override
        public Lot360ImagesRecord createFromParcel(Parcel parcel)
        {
            return new Lot360ImagesRecord(parcel);
        }

        @Override
        public Lot360ImagesRecord[] newArray(int size)
        {
            return new Lot360ImagesRecord[size];
        }
    };
}
