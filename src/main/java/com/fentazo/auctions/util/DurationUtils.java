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
        if (Build.VERSION.SDK_INT >= 26) {
            Duration duration = Duration.parse(text);
            return duration.toMillis();
        } else {
            long days = 0, hours = 0, minutes = 0, seconds = 0, millis = 0;
            // duration format P0Y0M1DT0H0M0S
            for (int i = 0; i < text.length(); ) {
                String singleSign = text.substring(i);
                i++;
                if (singleSign.startsWith("P") || singleSign.startsWith("T")) {
                    continue;
                }
                Scanner scanner = new Scanner(singleSign).useDelimiter("\\D+");
                if (scanner.hasNextInt()) {
                    int i2 = scanner.nextInt();
                    // Moves the index past the digits just read so that singleSign2 starts at the
                    // unit letter that follows them.
                    i += String.valueOf(i2).length() - 1;
                    String singleSign2 = text.substring(i);
                    i++;
                    if (singleSign2.startsWith("D")) {
                        days = i2;
                    } else if (singleSign2.startsWith("H")) {
                        hours = i2;
                    } else if (singleSign2.startsWith("M")) {
                        minutes = i2;
                    } else if (singleSign2.startsWith("S")) {
                        seconds = i2;
                    } else if (singleSign2.matches("[.,]\\d+S.*")) {
                        int end = singleSign2.indexOf('S');
                        seconds = i2;
                        millis = Long.parseLong((singleSign2.substring(1, end) + "00").substring(0, 3));
                        i += end;
                    }
                }
            }
            // Units that never appear stay 0. A repeated unit keeps only its last value.
            return ((days * 24 + hours) * 60 + minutes) * 60 * 1000 + seconds * 1000 + millis;
        }
    }
}
