package com.fentazo.auctions.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * The rows of a live lot's bid history, newest first: bids (with the amount, struck through once
 * cancelled), status rows (lot open, passed, won) and plain messages (warnings, closing notes).
 */
public class BidHistoryAdapter extends BaseAdapter {

    public static final int TYPE_BID = 0;
    public static final int TYPE_STATUS = 1;
    public static final int TYPE_MESSAGE = 2;

    private static final String LOT_OPEN_ID = "placeyourbids";

    public final ArrayList<HistoryEvent> events = new ArrayList<HistoryEvent>();

    private final LayoutInflater inflater;
    private final Context context;

    public BidHistoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /** Adds a bid row; id is the bid's id (null for rows no cancellation refers to). */
    public void addEvent(Date date, String id, String message, String detail, boolean active) {
        HistoryEvent event = new HistoryEvent(TYPE_BID, date, id, message, detail);
        event.cancelled = !active;
        events.add(0, event);
    }

    public void addStatusEvent(Date date, String id, String message) {
        events.add(0, new HistoryEvent(TYPE_STATUS, date, id, message, null));
    }

    public void addMessageEvent(Date date, String message, String detail) {
        events.add(0, new HistoryEvent(TYPE_MESSAGE, date, null, message, detail));
    }

    public boolean hasLotOpenEvent() {
        for (HistoryEvent event : events) {
            if (LOT_OPEN_ID.equals(event.id)) {
                return true;
            }
        }
        return false;
    }

    public HistoryEvent getEvent(int position) {
        return events.get(position);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.row_bid_history, parent, false);
        HistoryEvent event = events.get(position);
        TextView time = (TextView) view.findViewById(R.id.txtHistoryTime);
        TextView message = (TextView) view.findViewById(R.id.txtHistoryMessage);
        TextView detail = (TextView) view.findViewById(R.id.txtHistoryDetail);

        time.setText(event.date != null ? DateFormat.getTimeFormat(context).format(event.date) : "");
        message.setText(event.message);
        message.setTypeface(null, event.type == TYPE_STATUS ? Typeface.BOLD : Typeface.NORMAL);
        detail.setText(event.detail != null ? event.detail : "");
        if (event.cancelled) {
            detail.setPaintFlags(detail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            detail.setPaintFlags(detail.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        return view;
    }

    /** One row of the history; kept across recreation through onSaveInstanceState. */
    public static class HistoryEvent implements Parcelable {
        final int type;
        final Date date;
        final String id;
        final String message;
        final String detail;
        boolean cancelled;

        HistoryEvent(int type, Date date, String id, String message, String detail) {
            this.type = type;
            this.date = date;
            this.id = id;
            this.message = message;
            this.detail = detail;
        }

        protected HistoryEvent(Parcel in) {
            type = in.readInt();
            long time = in.readLong();
            date = time >= 0 ? new Date(time) : null;
            id = in.readString();
            message = in.readString();
            detail = in.readString();
            cancelled = in.readInt() != 0;
        }

        public String getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeLong(date != null ? date.getTime() : -1);
            dest.writeString(id);
            dest.writeString(message);
            dest.writeString(detail);
            dest.writeInt(cancelled ? 1 : 0);
        }

        public static final Creator<HistoryEvent> CREATOR = new Creator<HistoryEvent>() {
            @Override
            public HistoryEvent createFromParcel(Parcel in) {
                return new HistoryEvent(in);
            }

            @Override
            public HistoryEvent[] newArray(int size) {
                return new HistoryEvent[size];
            }
        };
    }
}
