package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The user's registration to bid on one auction: its state (approved or declined, else pending),
 * the paddle number, the chosen shipping method, and the user's bids in that auction with their
 * either-or groups.
 */
public class RegistrationEntry implements Parcelable
{
    /** NONE stands for "no registration at all"; a registration itself is one of the others. */
    public enum PendingRegistrationState
    {
        NONE, PENDING, DECLINED, APPROVED
    }

    protected String auction_id;
    protected String paddle;
    protected String approved_at;
    protected String declined_at;
    protected String shipping_method;
    protected BidEntry[] bids;
    protected BidEntry[] live_bids;
    protected EitherOrEntry either_or;
    protected CustomerDetailRecord customer;

    public RegistrationEntry()
    {
    }

    public String getAuctionId()
    {
        return auction_id;
    }

    public void setAuctionId(String auctionId)
    {
        this.auction_id = auctionId;
    }

    public String getPaddle()
    {
        return paddle;
    }

    /**
     * The server time of the approval; null while the registration is not approved.
     */
    public String getApprovedAt()
    {
        return approved_at;
    }

    public PendingRegistrationState getPendingRegistrationState()
    {
        if (approved_at != null)
        {
            return PendingRegistrationState.APPROVED;
        }
        if (declined_at != null)
        {
            return PendingRegistrationState.DECLINED;
        }
        return PendingRegistrationState.PENDING;
    }

    public String getShippingMethod()
    {
        return shipping_method;
    }

    public void setShippingMethod(String shippingMethod)
    {
        this.shipping_method = shippingMethod;
    }

    /**
     * Absentee, proxy and timed bids; never null.
     */
    public BidEntry[] getBids()
    {
        return bids != null ? bids : new BidEntry[0];
    }

    /**
     * Bids placed in the live sale; never null.
     */
    public BidEntry[] getLiveBids()
    {
        return live_bids != null ? live_bids : new BidEntry[0];
    }

    public int getBidsCount()
    {
        return getBids().length;
    }

    public int getAllBidsCount()
    {
        return getBids().length + getLiveBids().length;
    }

    /**
     * Bids that belong to no group.
     */
    public int getSingleBidsCount()
    {
        int count = 0;
        for (BidEntry bid : getBids())
        {
            if (TextUtils.isEmpty(bid.getGroupId()))
            {
                count++;
            }
        }
        return count;
    }

    public int getGroupsCount()
    {
        return either_or != null ? either_or.getGroupCount() : 0;
    }

    /**
     * Never null: a registration without groups has an empty either-or entry.
     */
    public EitherOrEntry getEitherOr()
    {
        if (either_or == null)
        {
            either_or = new EitherOrEntry(new GroupEntry[0]);
        }
        return either_or;
    }

    public CustomerDetailRecord getCustomer()
    {
        return customer;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(auction_id);
        dest.writeString(paddle);
        dest.writeString(approved_at);
        dest.writeString(declined_at);
        dest.writeString(shipping_method);
        dest.writeTypedArray(bids, flags);
        dest.writeTypedArray(live_bids, flags);
        dest.writeParcelable(either_or, flags);
        dest.writeParcelable(customer, flags);
    }

    protected RegistrationEntry(Parcel parcel)
    {
        auction_id = parcel.readString();
        paddle = parcel.readString();
        approved_at = parcel.readString();
        declined_at = parcel.readString();
        shipping_method = parcel.readString();
        bids = parcel.createTypedArray(BidEntry.CREATOR);
        live_bids = parcel.createTypedArray(BidEntry.CREATOR);
        either_or = parcel.readParcelable(EitherOrEntry.class.getClassLoader());
        customer = parcel.readParcelable(CustomerDetailRecord.class.getClassLoader());
    }

    public static final Parcelable.Creator<RegistrationEntry> CREATOR = new Parcelable.Creator<RegistrationEntry>()
    {
        @Override
        public RegistrationEntry createFromParcel(Parcel parcel)
        {
            return new RegistrationEntry(parcel);
        }

        @Override
        public RegistrationEntry[] newArray(int size)
        {
            return new RegistrationEntry[size];
        }
    };
}
