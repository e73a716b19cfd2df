package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bid of the user on a lot. Its type is "proxy" for a proxy bid, "timed" for a bid on a timed
 * auction, and "absentee" or none for an absentee (maximum) bid. The maximum is kept as an amount
 * or, for percentage-bidding auctions, as a percentage.
 */
public class BidEntry implements Parcelable
{
    public static final String TYPE_PROXY = "proxy";
    public static final String TYPE_TIMED = "timed";
    public static final String TYPE_ABSENTEE = "absentee";

    protected String row_id;
    protected String lot_id;
    protected String auction_lot_id;
    protected String group_id;
    protected String type;
    protected String max_bid;
    protected String max_bid_percentage;
    protected String amount;
    protected String currency_code;
    /** after placing a bid on a timed auction: the lot's leading bid */
    protected TimedAuctionBidEntry timed_auction_bid;

    public BidEntry()
    {
    }

    public String getId()
    {
        return row_id;
    }

    public String getLotId()
    {
        return lot_id;
    }

    /**
     * Live bids name the lot by this id; other bids by getLotId.
     */
    public String getAuctionLotId()
    {
        return auction_lot_id;
    }

    public String getGroupId()
    {
        return group_id;
    }

    public void setGroupId(String groupId)
    {
        this.group_id = groupId;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public boolean isProxyBid()
    {
        return TYPE_PROXY.equals(type);
    }

    public boolean isTimedBid()
    {
        return TYPE_TIMED.equals(type);
    }

    public boolean isAbsenteeBid()
    {
        return type == null || TYPE_ABSENTEE.equals(type);
    }

    public String getMaxBid(boolean percentage)
    {
        return percentage ? max_bid_percentage : max_bid;
    }

    public void setMaxBid(boolean percentage, String maxBid)
    {
        if (percentage)
        {
            this.max_bid_percentage = maxBid;
        }
        else
        {
            this.max_bid = maxBid;
        }
    }

    /**
     * The maximum amount in the lot's currency; null when there is no amount.
     */
    public CurrencyValue getMaxBidCurrencyValue()
    {
        return max_bid == null ? null : new CurrencyValue(max_bid, currency_code);
    }

    /**
     * The amount currently bid for the user (for timed bids), a decimal string or null.
     */
    public String getAmount()
    {
        return amount;
    }

    public TimedAuctionBidEntry getTimedAuctionBid()
    {
        return timed_auction_bid;
    }

    public void setCurrencyCode(String currencyCode)
    {
        this.currency_code = currencyCode;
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
        dest.writeString(lot_id);
        dest.writeString(auction_lot_id);
        dest.writeString(group_id);
        dest.writeString(type);
        dest.writeString(max_bid);
        dest.writeString(max_bid_percentage);
        dest.writeString(amount);
        dest.writeString(currency_code);
        dest.writeParcelable(timed_auction_bid, flags);
    }

    protected BidEntry(Parcel parcel)
    {
        row_id = parcel.readString();
        lot_id = parcel.readString();
        auction_lot_id = parcel.readString();
        group_id = parcel.readString();
        type = parcel.readString();
        max_bid = parcel.readString();
        max_bid_percentage = parcel.readString();
        amount = parcel.readString();
        currency_code = parcel.readString();
        timed_auction_bid = parcel.readParcelable(TimedAuctionBidEntry.class.getClassLoader());
    }

    public static final Parcelable.Creator<BidEntry> CREATOR = new Parcelable.Creator<BidEntry>()
    {
        @Override
        public BidEntry createFromParcel(Parcel parcel)
        {
            return new BidEntry(parcel);
        }

        @Override
        public BidEntry[] newArray(int size)
        {
            return new BidEntry[size];
        }
    };
}
