package com.norbelor.multiaccount.support.ad.cache;

import android.util.Log;

public class AdLog {
    private static boolean enabled = false;

    public static void setLogEnable(boolean debug) {
        enabled = debug;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void debugAll(String tag, Object... msg) {
        if (enabled) {
            StringBuilder sb = new StringBuilder();
            for (Object m : msg) {
                sb.append(m.toString());
            }
            Log.d(tag, sb.toString());
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void errorWithCause(String tag, String msg, Throwable ex) {
        if (enabled) {
            Log.e(tag, msg, ex);
        }
    }
}
