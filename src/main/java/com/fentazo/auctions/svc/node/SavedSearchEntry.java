package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search the user saved: its search term and how often the user wants to be told of new matches
 * (an ISO-8601 period such as P7D; null for never).
 */
public class SavedSearchEntry implements Parcelable
{
    protected String row_id;
    protected String name;
    protected String search_term;
    protected String period;

    public SavedSearchEntry()
    {
    }

    public SavedSearchEntry(String id, String searchTerm)
    {
        this.row_id = id;
        this.search_term = searchTerm;
    }

    public String getId()
    {
        return row_id;
    }

    public void setId(String rowId)
    {
        this.row_id = rowId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSearchTerm()
    {
        return search_term;
    }

    public void setSearchTerm(String searchTerm)
    {
        this.search_term = searchTerm;
    }

    public String getPeriod()
    {
        return period;
    }

    public void setPeriod(String period)
    {
        this.period = period;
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
        dest.writeString(search_term);
        dest.writeString(period);
    }

    protected SavedSearchEntry(Parcel parcel)
    {
        row_id = parcel.readString();
        name = parcel.readString();
        search_term = parcel.readString();
        period = parcel.readString();
    }

    public static final Parcelable.Creator<SavedSearchEntry> CREATOR = new Parcelable.Creator<SavedSearchEntry>()
    {
        @Override
        public SavedSearchEntry createFromParcel(Parcel parcel)
        {
            return new SavedSearchEntry(parcel);
        }

        @Override
        public SavedSearchEntry[] newArray(int size)
        {
            return new SavedSearchEntry[size];
        }
    };
}
