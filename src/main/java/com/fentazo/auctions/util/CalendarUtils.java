package com.fentazo.auctions.util;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import java.util.Date;

public class CalendarUtils {

    /**
     * Opens the calendar app's new-event screen, filled with the event's start, end (start plus
     * duration), title and description.
     */
    public static void launchCalendarEvent(final Context context, final Date start, final long durationInMillis,
                                           final String title, final String description) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        if (start != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, start.getTime() + durationInMillis);
        }
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        context.startActivity(intent);
    }
}
