/*
 * Package queries against the PackageManager: finding an app's launcher entry and checking whether
 * a package is installed, with that check handed to DeviceInfo.
 */
package com.norbelor.multiaccount.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PackageUtils {

    /** The MAIN/LAUNCHER intent of the package's first launcher activity, or null when it has none. */
    public static Intent getLaunchMainIntentForPackage(Context context, String packageName) {
        // setPackage limits the query to this package's MAIN/LAUNCHER activities.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        // With several launcher activities, the first one the query returns is used; setClassName
        // makes the intent explicit, so it opens exactly that activity.
        ActivityInfo activity = activities.get(0).activityInfo;
        return intent.setClassName(activity.packageName, activity.name);
    }

    public static boolean isPackageExists(Context context, String packageName) {
        return DeviceInfo.isPackageExists(context, packageName);
    }

    public static boolean isFacebookInstalled(Context context) {
        return isPackageExists(context, "com.facebook.katana");
    }
}
