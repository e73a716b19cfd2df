package com.fentazo.auctions.svc.node;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push message as it arrives in the push bundle: its event type, the row (lot or auction) it
 * is about, a title and a text. Outbid messages are broadcast to the open screens first; all
 * others go straight to the notification bar.
 */
public class PushNotification implements Parcelable
{
    /** intent extra holding the notification */
    public static final String ARG_NOTIFICATION = "com.fentazo.auctions.svc.node.PushNotification";

    public static final String MSG_AUCTION_BEGINS = "auction_begins";
    public static final String MSG_NEW_UPCOMING_EVENT = "new_upcoming_event";
    public static final String MSG_WATCHED_ITEM_UPCOMING = "watched_item_upcoming";
    public static final String MSG_AUCTION_REG_APPROVED = "auction_registration_approved";
    public static final String MSG_AUCTION_LOT_WON = "auction_lot_won";
    public static final String MSG_AUCTION_LOT_LOST = "auction_lot_lost";
    public static final String MSG_AUCTION_LOT_ABSENTEE_BID = "auction_lot_absentee_bid";
    public static final String MSG_WATCHED_LOT_ON_SALE_SOON = "watched_lot_on_sale_soon";
    public static final String MSG_OUTBID_NOTIFICATION = "outbid";

    /** keys of the push bundle */
    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_AFFECTED_ROW_ID = "affected_row_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";

    private final String eventType;
    private final String affectedRowId;
    private final String title;
    private final String message;

    public PushNotification(Bundle bundle)
    {
        eventType = bundle.getString(KEY_EVENT_TYPE);
        affectedRowId = bundle.getString(KEY_AFFECTED_ROW_ID);
        title = bundle.getString(KEY_TITLE);
        message = bundle.getString(KEY_MESSAGE);
    }

    public String getEventType()
    {
        return eventType;
    }

    public String getAffectedRowId()
    {
        return affectedRowId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getMessage()
    {
        return message;
    }

    public boolean isBroadcastMessage()
    {
        return MSG_OUTBID_NOTIFICATION.equals(eventType);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(eventType);
        dest.writeString(affectedRowId);
        dest.writeString(title);
        dest.writeString(message);
    }

    protected PushNotification(Parcel parcel)
    {
        eventType = parcel.readString();
        affectedRowId = parcel.readString();
        title = parcel.readString();
        message = parcel.readString();
    }

    public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>()
    {
        @Override
        public PushNotification createFromParcel(Parcel parcel)
        {
            return new PushNotification(parcel);
        }

        @Override
        public PushNotification[] newArray(int size)
        {
            return new PushNotification[size];
        }
    };
}
