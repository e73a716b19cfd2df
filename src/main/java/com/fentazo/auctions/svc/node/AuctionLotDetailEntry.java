package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The full record of one lot, as its detail URL returns it: the summary plus images, the
 * catalogue texts (details, medium, signature, provenance, exhibition history, literature,
 * printer, errata), categories, location, 360-degree views and the lot's NDA, if it has one.
 */
public class AuctionLotDetailEntry extends AuctionLotSummaryEntry implements Parcelable
{
    protected LotImageRecord[] images;
    protected Lot360ImagesRecord[] images_360;
    protected String details;
    protected String medium;
    protected String signature;
    protected String provenance;
    protected String exhibited;
    protected String literature;
    protected String printer;
    protected String changelog;
    protected String lot_location;
    protected String nda;
    protected ArrayList<CategorySummaryEntry> categories;

    public AuctionLotDetailEntry()
    {
        super();
    }

    public LotImageRecord[] getImages()
    {
        return images;
    }

    public Lot360ImagesRecord[] get360ImagesRecords()
    {
        return images_360;
    }

    public String getDetails()
    {
        return details;
    }

    public String getMedium()
    {
        return medium;
    }

    public String getSignature()
    {
        return signature;
    }

    public String getProvenance()
    {
        return provenance;
    }

    public String getExhibited()
    {
        return exhibited;
    }

    public String getLiterature()
    {
        return literature;
    }

    public String getPrinter()
    {
        return printer;
    }

    /**
     * Errata: changes made to the lot's description after publication.
     */
    public String getChangelog()
    {
        return changelog;
    }

    public String getLotLocation()
    {
        return lot_location;
    }

    /**
     * The text of the non-disclosure agreement a user must accept before seeing the lot's
     * documents; null when there is none.
     */
    public String getNda()
    {
        return nda;
    }

    public ArrayList<CategorySummaryEntry> getCategories()
    {
        return categories;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(images, flags);
        dest.writeTypedArray(images_360, flags);
        dest.writeString(details);
        dest.writeString(medium);
        dest.writeString(signature);
        dest.writeString(provenance);
        dest.writeString(exhibited);
        dest.writeString(literature);
        dest.writeString(printer);
        dest.writeString(changelog);
        dest.writeString(lot_location);
        dest.writeString(nda);
        dest.writeTypedList(categories);
    }

    protected AuctionLotDetailEntry(Parcel parcel)
    {
        super(parcel);
        images = parcel.createTypedArray(LotImageRecord.CREATOR);
        images_360 = parcel.createTypedArray(Lot360ImagesRecord.CREATOR);
        details = parcel.readString();
        medium = parcel.readString();
        signature = parcel.readString();
        provenance = parcel.readString();
        exhibited = parcel.readString();
        literature = parcel.readString();
        printer = parcel.readString();
        changelog = parcel.readString();
        lot_location = parcel.readString();
        nda = parcel.readString();
        categories = parcel.createTypedArrayList(CategorySummaryEntry.CREATOR);
    }

    public static final Parcelable.Creator<AuctionLotDetailEntry> CREATOR = new Parcelable.Creator<AuctionLotDetailEntry>()
    {
        @Override
        public AuctionLotDetailEntry createFromParcel(Parcel parcel)
        {
            return new AuctionLotDetailEntry(parcel);
        }

        @Override
        public AuctionLotDetailEntry[] newArray(int size)
        {
            return new AuctionLotDetailEntry[size];
        }
    };
}
