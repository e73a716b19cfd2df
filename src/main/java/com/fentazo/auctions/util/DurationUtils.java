package com.fentazo.auctions.util;

import android.os.Build;

import java.time.Duration;
import java.util.Scanner;

/**
 * Implementation of the {@link java.time.Duration#parse} method.
 */
public class DurationUtils {

    /**
     * This method will to return the duration in milliseconds.
     *
     * @param text the ISO-8601 duration, e.g. P1DT2H3M4S
     * @return the duration in milliseconds
     */
    public static long getDurationInMillis(final String text) throws IllegalArgumentException {
        // From API 26 the platform parser is used; below that, the string is walked by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Duration.parse(text).toMillis();
        } else {
            long days = 0, hours = 0, minutes = 0, seconds = 0, millis = 0;
            // duration format P0Y0M1DT0H0M0S
            for (int i = 0; i < text.length(); ) {
                String remaining = text.substring(i);
                i++;
                if (remaining.startsWith("P") || remaining.startsWith("T")) {
                    continue;
                }
                Scanner scanner = new Scanner(remaining).useDelimiter("\\D+");
                if (scanner.hasNextInt()) {
                    int number = scanner.nextInt();
                    // Moves the index past the digits just read so that unitText starts at the
                    // unit letter that follows them.
                    i += String.valueOf(number).length() - 1;
                    String unitText = text.substring(i);
                    i++;
                    if (unitText.startsWith("D")) {
                        days = number;
                    } else if (unitText.startsWith("H")) {
                        hours = number;
                    } else if (unitText.startsWith("M")) {
                        minutes = number;
                    } else if (unitText.startsWith("S")) {
                        seconds = number;
                    } else if (unitText.matches("[.,]\\d+S.*")) {
                        int end = unitText.indexOf('S');
                        seconds = number;
                        millis = Long.parseLong((unitText.substring(1, end) + "00").substring(0, 3));
                        i += end;
                    }
                }
            }
            // Units that never appear stay 0. A repeated unit keeps only its last value.
            return ((days * 24 + hours) * 60 + minutes) * 60 * 1000 + seconds * 1000 + millis;
        }
    }
}
