package com.dralerio.helper;

import android.util.Log;

/**
 * The framework's logging. Messages are formatted printf-style when arguments are given, and
 * nothing is written while LogConfig has logging turned off.
 */
public final class LogHelper {

    public static void v(String tag, String msg, Object... args) {
        if (LogConfig.isLogEnabled()) {
            Log.v(tag, format(msg, args));
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (LogConfig.isLogEnabled()) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void i(String tag, String msg, Object... args) {
        if (LogConfig.isLogEnabled()) {
            Log.i(tag, format(msg, args));
        }
    }

    public static void w(String tag, String msg, Object... args) {
        if (LogConfig.isLogEnabled()) {
            Log.w(tag, format(msg, args));
        }
    }

    public static void e(String tag, String msg, Object... args) {
        if (LogConfig.isLogEnabled()) {
            Log.e(tag, format(msg, args));
        }
    }

    public static void e(String tag, String msg, Throwable tr, Object... args) {
        if (LogConfig.isLogEnabled()) {
            Log.e(tag, format(msg, args), tr);
        }
    }

    // a message that doesn't fit its arguments is logged as it is
    private static String format(String msg, Object[] args) {
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }
}
