package com.dralerio.helper.compat;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;

/**
 * Reaches the system's IActivityManager: ActivityManager.getService() from API 26 on,
 * ActivityManagerNative.getDefault() before.
 */
public final class ActivityManagerHolder {

    public static Object getActivityManager() throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Class.forName("android.app.ActivityManager").getMethod("getService").invoke(null);
        }
        return Class.forName("android.app.ActivityManagerNative").getMethod("getDefault").invoke(null);
    }
}
