package com.norbelor.multiaccount;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.text.Collator;

public class DisplayUtils {

    /** Orders labels by the default locale's rules. */
    public static final Collator COLLATOR = Collator.getInstance();

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The name of the calling process, or null when the system does not list it. */
    public static String getProcessName(Context context) {
        int myPid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == myPid) {
                return info.processName;
            }
        }
        return null;
    }
}
