package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The full record of one auction, as its detail URL returns it: the summary plus images, the full
 * description and the location's description.
 */
public class AuctionDetailEntry extends AuctionSummaryEntry implements Parcelable
{
    protected String description;
    protected String location_description;
    protected ArrayList<AuctionImageRecord> images;

    public AuctionDetailEntry()
    {
        super();
    }

    public ArrayList<AuctionImageRecord> getImages()
    {
        return images;
    }

    public String getDescription()
    {
        return description;
    }

    public String getLocationDescription()
    {
        return location_description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeString(location_description);
        dest.writeTypedList(images);
    }

    protected AuctionDetailEntry(Parcel parcel)
    {
        super(parcel);
        description = parcel.readString();
        location_description = parcel.readString();
        images = parcel.createTypedArrayList(AuctionImageRecord.CREATOR);
    }

    public static final Parcelable.Creator<AuctionDetailEntry> CREATOR = new Parcelable.Creator<AuctionDetailEntry>()
    {
        @Override
        public AuctionDetailEntry createFromParcel(Parcel parcel)
        {
            return new AuctionDetailEntry(parcel);
        }

        @Override
        public AuctionDetailEntry[] newArray(int size)
        {
            return new AuctionDetailEntry[size];
        }
    };
}
