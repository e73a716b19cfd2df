package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * An either-or bid group: the user bids on its lots and wants to win at most quantity of them.
 * The group's name is its id. A group is confirmed once it holds more than one lot.
 */
public class GroupEntry implements Group, Parcelable
{
    protected String name;
    protected String quantity;
    protected int lot_count;
    protected ArrayList<BidEntry> lots;
    protected transient boolean mConfirmed;

    public GroupEntry(String name, String quantity, int lotCount)
    {
        this.name = name;
        this.quantity = quantity;
        this.lot_count = lotCount;
    }

    public String getName()
    {
        return name;
    }

    public String getQuantity()
    {
        return quantity;
    }

    public void setQuantity(String quantity)
    {
        this.quantity = quantity;
    }

    /**
     * The bids on the group's lots; never null, and callers add to it.
     */
    public ArrayList<BidEntry> getLots()
    {
        if (lots == null)
        {
            lots = new ArrayList<>();
        }
        return lots;
    }

    /**
     * The number of bids held, or the count the server gave while none are held.
     */
    public int getLotCount()
    {
        return lots != null && !lots.isEmpty() ? lots.size() : lot_count;
    }

    /**
     * Takes the group's lots from the user's bids: those whose group id is this group's name.
     */
    public void updateLots(BidEntry[] bids)
    {
        getLots().clear();
        if (bids != null)
        {
            for (BidEntry bid : bids)
            {
                if (name != null && name.equals(bid.getGroupId()))
                {
                    lots.add(bid);
                }
            }
        }
    }

    public void checkAndSetIfConfirmed()
    {
        mConfirmed = getLots().size() > 1;
    }

    /**
     * The sum of the maximum bids on the group's lots, in the first bid's currency.
     */
    public CurrencyValue getTotalPrice()
    {
        BigDecimal total = BigDecimal.ZERO;
        String currencyCode = null;
        for (BidEntry bid : getLots())
        {
            CurrencyValue value = bid.getMaxBidCurrencyValue();
            if (value == null || value.getValue() == null)
            {
                continue;
            }
            total = total.add(new BigDecimal(value.getValue()));
            if (currencyCode == null)
            {
                currencyCode = value.getCurrencyCode();
            }
        }
        return new CurrencyValue(total.toPlainString(), currencyCode);
    }

    /**
     * Confirmed groups first, then by name.
     */
    public static class GroupEntryComparator implements Comparator<GroupEntry>
    {
        @Override
        public int compare(GroupEntry first, GroupEntry second)
        {
            if (first.mConfirmed != second.mConfirmed)
            {
                return first.mConfirmed ? -1 : 1;
            }
            String firstName = first.name != null ? first.name : "";
            String secondName = second.name != null ? second.name : "";
            return firstName.compareTo(secondName);
        }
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
        dest.writeString(quantity);
        dest.writeInt(lot_count);
        dest.writeTypedList(lots);
        dest.writeByte((byte) (mConfirmed ? 1 : 0));
    }

    protected GroupEntry(Parcel parcel)
    {
        name = parcel.readString();
        quantity = parcel.readString();
        lot_count = parcel.readInt();
        lots = parcel.createTypedArrayList(BidEntry.CREATOR);
        mConfirmed = parcel.readByte() == 1;
    }

    public static final Parcelable.Creator<GroupEntry> CREATOR = new Parcelable.Creator<GroupEntry>()
    {
        @Override
        public GroupEntry createFromParcel(Parcel parcel)
        {
            return new GroupEntry(parcel);
        }

        @Override
        public GroupEntry[] newArray(int size)
        {
            return new GroupEntry[size];
        }
    };
}
