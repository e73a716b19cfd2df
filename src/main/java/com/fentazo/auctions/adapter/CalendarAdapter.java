package com.fentazo.auctions.adapter;

import android.content.Context;

/**
 * Adapter of the calendar list (auctions grouped by year).
 */
public abstract class CalendarAdapter extends AuctionListAdapter {

    public abstract void init(Context context);

    public static CalendarAdapter createInstance(Context context) {
        return new CalendarEventAdapter(context);
    }
}
