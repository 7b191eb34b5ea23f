package com.dralerio.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * How much a package counts when the host hands out a boot broadcast of its own (BroadcastCenter
 * gives it to the two packages that count most). 0 means never chosen: like the system, a package
 * that doesn't ask for RECEIVE_BOOT_COMPLETED gets no boot broadcast.
 */
public final class PackageHelper {

    public static int getPackagePriority(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (Manifest.permission.RECEIVE_BOOT_COMPLETED.equals(permission)) {
                        return 1;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.w("PackageHelper", "%s is not installed", packageName);
        }
        return 0;
    }
}
