package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A YouTube video of a lot.
 */
public class YoutubeVideoEntry implements Parcelable
{
    protected String video_id;

    public YoutubeVideoEntry()
    {
    }

    public String getVideoId()
    {
        return video_id;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(video_id);
    }

    protected YoutubeVideoEntry(Parcel parcel)
    {
        video_id = parcel.readString();
    }

    public static final Parcelable.Creator<YoutubeVideoEntry> CREATOR = new Parcelable.Creator<YoutubeVideoEntry>()
    {
        @Override
        public YoutubeVideoEntry createFromParcel(Parcel parcel)
        {
            return new YoutubeVideoEntry(parcel);
        }

        @Override
        public YoutubeVideoEntry[] newArray(int size)
        {
            return new YoutubeVideoEntry[size];
        }
    };
}
