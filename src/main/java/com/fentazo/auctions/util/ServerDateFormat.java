package com.fentazo.auctions.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server's date format: ISO 8601 in UTC, with or without milliseconds
 * (2024-05-01T18:30:00Z, 2024-05-01T18:30:00.250Z).
 */
public class ServerDateFormat {

    private final SimpleDateFormat format = create("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private final SimpleDateFormat formatWithMilliseconds = create("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private static SimpleDateFormat create(final String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }

    /**
     * @return the date, or null when the text is null or not a server date
     */
    public Date parse(final String text) {
        if (text == null) {
            return null;
        }
        try {
            return (text.indexOf('.') >= 0 ? formatWithMilliseconds : format).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public String formatWithMilliseconds(final Date date) {
        return formatWithMilliseconds.format(date);
    }
}
