package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A department / category that lots are filed under.
 */
public class CategorySummaryEntry implements Parcelable
{
    protected String row_id;
    protected String name;

    public CategorySummaryEntry()
    {
    }

    public String getId()
    {
        return row_id;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(row_id);
        dest.writeString(name);
    }

    protected CategorySummaryEntry(Parcel parcel)
    {
        row_id = parcel.readString();
        name = parcel.readString();
    }

    public static final Parcelable.Creator<CategorySummaryEntry> CREATOR = new Parcelable.Creator<CategorySummaryEntry>()
    {
        @Override
        public CategorySummaryEntry createFromParcel(Parcel parcel)
        {
            return new CategorySummaryEntry(parcel);
        }

        @Override
        public CategorySummaryEntry[] newArray(int size)
        {
            return new CategorySummaryEntry[size];
        }
    };
}
