package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The live video session of an auction: the video service's api key, session id and token.
 */
public class VideoMetaData implements Parcelable
{
    public String api_key;
    public String session_id;
    public String token;

    public VideoMetaData()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(api_key);
        dest.writeString(session_id);
        dest.writeString(token);
    }

    protected VideoMetaData(Parcel parcel)
    {
        api_key = parcel.readString();
        session_id = parcel.readString();
        token = parcel.readString();
    }

    public static final Parcelable.Creator<VideoMetaData> CREATOR = new Parcelable.Creator<VideoMetaData>()
    {
        @Override
        public VideoMetaData createFromParcel(Parcel parcel)
        {
            return new VideoMetaData(parcel);
        }

        @Override
        public VideoMetaData[] newArray(int size)
        {
            return new VideoMetaData[size];
        }
    };
}
