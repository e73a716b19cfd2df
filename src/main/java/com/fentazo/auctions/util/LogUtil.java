package com.fentazo.auctions.util;

import android.util.Log;

/**
 * Logging with printf-style messages: the message is formatted with its arguments only when
 * arguments are given, so a message holding a '%' of its own is logged as it is.
 */
public class LogUtil {

    public static void LOGD(final String tag, final String message, final Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void LOGI(final String tag, final String message, final Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void LOGE(final String tag, final String message, final Object... args) {
        Log.e(tag, format(message, args));
    }

    public static void LOGE(final String tag, final Throwable t, final String message, final Object... args) {
        Log.e(tag, format(message, args), t);
    }

    private static String format(final String message, final Object... args) {
        if (message == null) {
            return "null";
        }
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
