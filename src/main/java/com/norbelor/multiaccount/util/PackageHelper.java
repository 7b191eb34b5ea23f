package com.norbelor.multiaccount.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class PackageHelper {

    /** 0 when the package is not installed. */
    public static int getPackageVersionCode(Context context, String packageName) {
        return DeviceInfo.getPackageVersionCode(context, packageName);
    }

    /** "" when the package is not installed. */
    public static String getPackageVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Starts the activity, in a new task from a context that is no Activity; false when it can't. */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static void launchBrowserIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivitySafely(context, intent);
    }

    /**
     * Opens the package's page in the Play Store app, with the referrer when one is given. False
     * when the Play Store is not installed or won't start.
     */
    public static boolean launchMarketIntentIfNecessary(Context context, String packageName, String referrer) {
        if (!PackageUtils.isPackageExists(context, ChannelConfig.GOOGLE_PLAY_PACKAGE_NAME)) {
            return false;
        }
        String url = ChannelConfig.MARKET_PACKAGE_INTENT_URL + packageName;
        if (!TextUtils.isEmpty(referrer)) {
            url += "&referrer=" + Uri.encode(referrer);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(ChannelConfig.GOOGLE_PLAY_PACKAGE_NAME);
        return startActivitySafely(context, intent);
    }

    /** Opens the app by package name; false when it has no launcher activity. */
    public static boolean launchAppIntent(Context context, String packageName) {
        Intent intent = PackageUtils.getLaunchMainIntentForPackage(context, packageName);
        return intent != null && startActivitySafely(context, intent);
    }
}
