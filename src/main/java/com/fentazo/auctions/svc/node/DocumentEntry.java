package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A document of a lot's document repository. It opens through its url, or its s3_url when url is
 * empty.
 */
public class DocumentEntry implements Parcelable
{
    protected String name;
    protected String url;
    protected String s3_url;

    public DocumentEntry()
    {
    }

    public String getName()
    {
        return name;
    }

    public String getUrl()
    {
        return url;
    }

    public String getS3Url()
    {
        return s3_url;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(s3_url);
    }

    protected DocumentEntry(Parcel parcel)
    {
        name = parcel.readString();
        url = parcel.readString();
        s3_url = parcel.readString();
    }

    public static final Parcelable.Creator<DocumentEntry> CREATOR = new Parcelable.Creator<DocumentEntry>()
    {
        @Override
        public DocumentEntry createFromParcel(Parcel parcel)
        {
            return new DocumentEntry(parcel);
        }

        @Override
        public DocumentEntry[] newArray(int size)
        {
            return new DocumentEntry[size];
        }
    };
}
