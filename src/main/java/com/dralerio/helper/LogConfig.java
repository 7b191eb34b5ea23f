package com.dralerio.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Switches the framework's log output on or off. Logging is on until init is called, so the
 * process start can be logged; init turns it on only for a debuggable build.
 */
public final class LogConfig {

    private static volatile boolean logEnabled = true;

    public static void init(Context context) {
        logEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    static boolean isLogEnabled() {
        return logEnabled;
    }
}
