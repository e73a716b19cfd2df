package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The leading bid on a lot of a timed auction: its amount (or percentage), the registration of
 * the bidder who holds it, and the lot as it stands after the bid.
 */
public class TimedAuctionBidEntry extends BidEntry implements Parcelable
{
    protected String amount_percentage;
    protected RegistrationEntry registration;
    protected AuctionLotSummaryEntry auction_lot;

    public TimedAuctionBidEntry()
    {
        super();
    }

    public String getAmount(boolean percentage)
    {
        return percentage ? amount_percentage : amount;
    }

    public RegistrationEntry getRegistration()
    {
        return registration;
    }

    public AuctionLotSummaryEntry getAuctionLot()
    {
        return auction_lot;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(amount_percentage);
        dest.writeParcelable(registration, flags);
        dest.writeParcelable(auction_lot, flags);
    }

    protected TimedAuctionBidEntry(Parcel parcel)
    {
        super(parcel);
        amount_percentage = parcel.readString();
        registration = parcel.readParcelable(RegistrationEntry.class.getClassLoader());
        auction_lot = parcel.readParcelable(AuctionLotSummaryEntry.class.getClassLoader());
    }

    public static final Parcelable.Creator<TimedAuctionBidEntry> CREATOR = new Parcelable.Creator<TimedAuctionBidEntry>()
    {
        @Override
        public TimedAuctionBidEntry createFromParcel(Parcel parcel)
        {
            return new TimedAuctionBidEntry(parcel);
        }

        @Override
        public TimedAuctionBidEntry[] newArray(int size)
        {
            return new TimedAuctionBidEntry[size];
        }
    };
}
