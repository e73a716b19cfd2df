package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to joining a live sale: the auction, the user's details with their registration for
 * it (null for a guest), and whether the user may bid off the increment; or an error.
 */
public class JoinRoomResponse implements Parcelable
{
    protected AuctionSummaryEntry auction;
    protected CustomerDetailRecord user_details;
    protected boolean can_bid_off_increment;
    protected ErrorMessage error;

    public JoinRoomResponse()
    {
    }

    public AuctionSummaryEntry getAuction()
    {
        return auction;
    }

    public CustomerDetailRecord getUserDetails()
    {
        return user_details;
    }

    public void setUserDetails(CustomerDetailRecord userDetails)
    {
        this.user_details = userDetails;
    }

    public boolean canUserBidOffIncrement()
    {
        return can_bid_off_increment;
    }

    public boolean hasError()
    {
        return error != null;
    }

    public ErrorMessage getError()
    {
        return error;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(auction, flags);
        dest.writeParcelable(user_details, flags);
        dest.writeByte((byte) (can_bid_off_increment ? 1 : 0));
        dest.writeSerializable(error);
    }

    protected JoinRoomResponse(Parcel parcel)
    {
        auction = parcel.readParcelable(AuctionSummaryEntry.class.getClassLoader());
        user_details = parcel.readParcelable(CustomerDetailRecord.class.getClassLoader());
        can_bid_off_increment = parcel.readByte() == 1;
        error = (ErrorMessage) parcel.readSerializable();
    }

    public static final Parcelable.Creator<JoinRoomResponse> CREATOR = new Parcelable.Creator<JoinRoomResponse>()
    {
        @Override
        public JoinRoomResponse createFromParcel(Parcel parcel)
        {
            return new JoinRoomResponse(parcel);
        }

        @Override
        public JoinRoomResponse[] newArray(int size)
        {
            return new JoinRoomResponse[size];
        }
    };
}
