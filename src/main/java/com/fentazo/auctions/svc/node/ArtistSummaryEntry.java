package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An artist (or maker) of lots, and whether the user watches them.
 */
public class ArtistSummaryEntry extends ItemEntry implements Parcelable
{
    protected String name;
    protected String watch_url;
    protected boolean is_watched;

    public ArtistSummaryEntry()
    {
    }

    public String getName()
    {
        return name;
    }

    public String getWatchUrl()
    {
        return watch_url;
    }

    public boolean isWatched()
    {
        return is_watched;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(watch_url);
        dest.writeByte((byte) (is_watched ? 1 : 0));
    }

    protected ArtistSummaryEntry(Parcel parcel)
    {
        super(parcel);
        name = parcel.readString();
        watch_url = parcel.readString();
        is_watched = parcel.readByte() == 1;
    }

    public static final Parcelable.Creator<ArtistSummaryEntry> CREATOR = new Parcelable.Creator<ArtistSummaryEntry>()
    {
        @Override
        public ArtistSummaryEntry createFromParcel(Parcel parcel)
        {
            return new ArtistSummaryEntry(parcel);
        }

        @Override
        public ArtistSummaryEntry[] newArray(int size)
        {
            return new ArtistSummaryEntry[size];
        }
    };
}
