package com.fentazo.auctions.util;

import android.content.Context;

import com.fentazo.auctions.bidalotcoinauction.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

public class DateUtils {

    /* This is the max time in milliseconds that there could be a different
    * between the date from the server and the date on the device. */
    private static final long MAX_ALLOWANCE_TIME_FOR_LOCAL_DIFFERENCE_IN_MILLIS = 5000L; // 5 seconds


    /**
     * convertDateToTime
     * This will only convert the time from the date in the style DateFormat.SHORT.
     *
     * @param date The date time to be converted.
     * @return string of time in HH:MM pattern.
     */
    public static String convertDateToTime(final Date date) {
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        return timeFormat.format(date);
    }

    /**
     * Premium layouts join a medium date and a short time with " @ "; other layouts show only the
     * long date form. Both follow the device locale.
     */
    public static String convertDateToString(final Date date) {
        String dateString = "";
        if (TenantBuildRules.getInstance().hasPremiumLayout()) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
            dateString = df.format(date) + " @ " +  tf.format(date);
        } else {
            DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
            dateString = df.format(date);
        }

        return dateString;
    }

    public static String convertDateToFullString(final Date date) {
        return DefaultBuildRules.getInstance().getEventDateString(date);
    }

    public static String convertDateAndTimeToFullString(final Date date) {
        return DefaultBuildRules.getInstance().getEventDateAndTimeString(date);
    }

    public static String convertDateToTimeString(final Date date) {
        return DefaultBuildRules.getInstance().getEventTimeString(date);
    }

    public static String convertDateToFullDateString(final Date date) {
        return DefaultBuildRules.getInstance().getEventFullDate(date);
    }

    /**
     * Used to create the time left string until the given date.
     *
     * @param listingEndTime a {@link Date} to find the time left string of
     *                       if 'Listing End Time' is negative than '' empty string is returned.
     * @return a string representation of the time left in the format 00d 00h 00m
     */
    public static String convertDateToTimeLeftString(final Date listingEndTime) {
        // return if the listing end time if before the current time
        long timeLeft = listingEndTime.getTime() - Calendar.getInstance().getTimeInMillis();
        // Also covers "exactly now". Under one minute left, every unit is zero, so the result is
        // an empty string as well.
        if (timeLeft <= 0) {
            return "";
        }

        long days = TimeUnit.MILLISECONDS.toDays(timeLeft);
        long hours = TimeUnit.MILLISECONDS.toHours(timeLeft - TimeUnit.DAYS.toMillis(days));
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeLeft -
                TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours));

        // Units are zero-padded to two digits. Once a larger unit is shown, the smaller ones are
        // shown even when zero. For example, exactly 2 days gives "02d 00h 00m", and 3 hours 5
        // minutes gives "03h 05m".
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            if (days < 10) {
                sb.append(0);
            }
            sb.append(days);
            sb.append("d ");
        }
        if (hours > 0 || days > 0) {
            if (hours < 10) {
                sb.append(0);
            }
            sb.append(hours);
            sb.append("h ");
        }
        if (minutes > 0 || days > 0 || hours > 0) {
            if (minutes < 10) {
                sb.append(0);
            }
            sb.append(minutes);
            sb.append("m");
        }
        return sb.toString();
    }


    /**
     * convertDateToTimeAgoString
     *
     * @param dateAgo to be transformed.
     * @return string in the form of 12d 12h 3m
     */
    public static String convertDateToTimeAgoString(Date dateAgo, Context context) {
        long dateTime = dateAgo.getTime();
        long elapsedTime = Calendar.getInstance().getTimeInMillis() - dateTime;
        // A date in the future is treated the same as one less than a minute ago.
        if (elapsedTime <= 0) {
            return context.getString(R.string.lees_than_a_minute);
        }

        long days = TimeUnit.MILLISECONDS.toDays(elapsedTime);
        long hours = TimeUnit.MILLISECONDS.toHours(elapsedTime - TimeUnit.DAYS.toMillis(days));
        long minutes = TimeUnit.MILLISECONDS.toMinutes(elapsedTime -
                TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours));

        if (days == 0 && hours == 0 && minutes == 0) {
            return context.getString(R.string.lees_than_a_minute);
        }
        // No padding here, and zero units are skipped. For example, 1 day 0 hours 5 minutes gives
        // "1d 5m".
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days);
            sb.append("d ");
        }
        if (hours > 0) {
            sb.append(hours);
            sb.append("h ");
        }
        if (minutes > 0) {
            sb.append(minutes);
            sb.append("m");
        }

        return sb.toString();
    }

    /**
     * Used to create the time left string for a remaining time in milliseconds.
     *
     * @param listingEndTime the remaining time in milliseconds
     * @return a string representation of the time left in the format 0d 0h 0m 0s
     */
    public static String convertDateToTimeLeftString(final long listingEndTime) {
        // Input is a remaining duration, not an epoch time. For example, 90061000 ms is 1 day, 1
        // hour, 1 minute and 1 second, giving "1d 1h 1m 1s".
        long days = TimeUnit.DAYS.convert(listingEndTime, TimeUnit.MILLISECONDS);
        long hours = TimeUnit.HOURS.convert(
                listingEndTime - (days * 24 * 60 * 60 * 1000),
                TimeUnit.MILLISECONDS);
        long minutes = TimeUnit.MINUTES.convert(
                listingEndTime - (days * 24 * 60 * 60 * 1000) - (hours * 60 * 60 * 1000),
                TimeUnit.MILLISECONDS);
        long seconds = TimeUnit.SECONDS.convert(
                listingEndTime - (days * 24 * 60 * 60 * 1000) - (hours * 60 * 60 * 1000)
                        - (minutes * 60 * 1000),
                TimeUnit.MILLISECONDS);

        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days);
            sb.append("d ");
        }
        if (hours > 0) {
            sb.append(hours);
            sb.append("h ");
        }
        if (minutes > 0) {
            sb.append(minutes);
            sb.append("m");
        }
        // Seconds are always appended, even when zero. For example, 45000 ms gives " 45s" with a
        // leading space.
        sb.append(" ");
        sb.append(seconds);
        sb.append("s");
        return sb.toString();
    }

    public static Date getDateWithDuration(Date date, String duration) {
        try {
            DatatypeFactory factory = DatatypeFactory.newInstance();
            Duration expireDuration = factory.newDuration(duration);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Fields are added from largest to smallest, so month-end clamping happens before days
            // are added. Fractional seconds are dropped.
            calendar.add(Calendar.YEAR, expireDuration.getYears());
            calendar.add(Calendar.MONTH, expireDuration.getMonths());
            calendar.add(Calendar.DAY_OF_YEAR, expireDuration.getDays());
            calendar.add(Calendar.HOUR, expireDuration.getHours());
            calendar.add(Calendar.MINUTE, expireDuration.getMinutes());
            calendar.add(Calendar.SECOND, expireDuration.getSeconds());

            return calendar.getTime();
        } catch (DatatypeConfigurationException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date getDateFromServerDateString(final String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        try {
            // server values are always based to GMT
            TimeZone timeZone = TimeZone.getTimeZone("GMT");
            simpleDateFormat.setTimeZone(timeZone);
            return simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // An unparseable string yields the current time, not null.
        return new Date();
    }

    /**
     * Updates date with the sever accepted string.
     *
     * @param date to be formatted and converted.
     * @return string formatted to yyyy-MM-dd'T'HH:mm:ss.SSS'Z' using GMT.
     */
    public static String convertDateStringToServerDate(final Date date) {
        // Same pattern and zone as the parser above, so the output can be parsed back by
        // getDateFromServerDateString.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        // server values are always based to GMT
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    /**
     * this will assume the date coming back from the server is UTC time,
     * and will convert it to the local time zone it it.
     *
     * @param utcDate to be converted from UTC time to local time.
     * @return millis in the local time zone.
     */
    public static long getLocalConvertedUtcTimeMillis(final String utcDate) {
        SimpleDateFormat inSdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        inSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date tempDate;  //Builds a Date from the UTC text with the above format
        try {
            tempDate = inSdf.parse(utcDate);
            inSdf.setTimeZone(TimeZone.getDefault());  //Changes the Formatter's time zone to the phone's default
            String output = inSdf.format(tempDate);   //This is a String formatted as the device's default time zone, but still the wrong time
            Date reDate = inSdf.parse(output);     //Builds a Date from the string and assumes that it's time zone is the default.  This will create a date with the correct instant (apart from millisecond rounding), despite displaying the wrong "raw" time.
            return reDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 0 on unparseable input, which callers cannot tell apart from the epoch itself.
        return 0L;
    }

    /**
     * Compare the server time with the device time and verify that they are
     * within the allowed difference.
     *
     * @param serverTimeInMillis is the current server time (local time).
     * @return if the dates are within the acceptable allowance
     * that is usually caused by not using the 'Automatic Time' setting.
     */
    public static boolean isServerDateAndDeviceDateValid(final long serverTimeInMillis) {
        long currentDate = Calendar.getInstance().getTimeInMillis();
        long diff = serverTimeInMillis - currentDate;

        // The window is inclusive on both sides: a server 5000 ms ahead passes, 5001 ms fails.
        return (diff >= -MAX_ALLOWANCE_TIME_FOR_LOCAL_DIFFERENCE_IN_MILLIS &&
                diff <= MAX_ALLOWANCE_TIME_FOR_LOCAL_DIFFERENCE_IN_MILLIS);
    }

}
