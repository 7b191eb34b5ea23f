package com.norbelor.multiaccount.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

    /** Takes this app's notifications away before its process dies. */
    public static void cancelAllNotificationBeforeKilled(Context context) {
        try {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Throwable t) {
        }
    }
}
