package com.dralerio.helper.compat;

import java.lang.reflect.InvocationTargetException;

/**
 * Reaches the hidden android.app.ActivityThread of the current process.
 */
public final class ActivityThreadCompat {

    public static Object currentActivityThread() throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        return activityThread.getMethod("currentActivityThread").invoke(null);
    }
}
