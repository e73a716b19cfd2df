package com.fentazo.auctions.svc.node;

import android.os.Parcel;

/**
 * Base of the entries the REST API lists: each has a row id and the URL of its own detail.
 */
public class ItemEntry
{
    protected String row_id;
    protected String detail_url;

    public ItemEntry()
    {
    }

    public String getId()
    {
        return row_id;
    }

    public String getDetailUrl()
    {
        return detail_url;
    }

    public void setDetailUrl(String detailUrl)
    {
        this.detail_url = detailUrl;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(row_id);
        dest.writeString(detail_url);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ItemEntry(Parcel parcel)
    {
        row_id = parcel.readString();
        detail_url = parcel.readString();
    }
}
