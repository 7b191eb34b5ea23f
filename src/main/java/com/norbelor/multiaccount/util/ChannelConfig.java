/*
 * Answers channel-dependent questions from one channel code. The feature flags compare the result
 * of getLcFromAssets against the channel constants, and the promotion checks read the static
 * advPid field. Because the code is fixed to the Google Play value, every flag follows from that
 * one constant.
 */
package com.norbelor.multiaccount.util;

import android.content.Context;
import android.text.TextUtils;

public class ChannelConfig {

    public static final String CHANNEL_ANZHIWANG = "20100";


    public static final String CHANNEL_XIAOMI = "26100";



    public static final String CHANNEL_HUAWEI = "34900";

    public static final String CHANNEL_GOOGLE_PLAY = "32400";
    public static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
    public static final String MARKET_PACKAGE_INTENT_URL = "market://details?id=";
    public static final String PLAY_URL_BASE = "https://play.google.com/store/apps/details?";
    /**
     * PLAY_URL is the base plus "id=", so appending a package name gives a complete store details
     * link.
     */
    public static final String PLAY_URL = PLAY_URL_BASE + "id=";

    private static String advPid = null;

    public static boolean isMarketLc(Context context) {
        return CHANNEL_HUAWEI.equals(getLcFromAssets(context));
    }

    public static boolean allowInitShortcutBroadcast(Context context) {
        // This is true for any channel except Xiaomi, and so are the two settings defaults below;
        // with the fixed Google Play code all three return true.
        return !CHANNEL_XIAOMI.equals(getLcFromAssets(context));
    }

    public static boolean getDefaultSettingChargeScreen(Context context) {
        return !CHANNEL_XIAOMI.equals(getLcFromAssets(context));
    }

    public static boolean getDefaultSettingNotificationTools(Context context) {
        return !CHANNEL_XIAOMI.equals(getLcFromAssets(context));
    }

    public static String getLcFromAssets(Context context) {
        // The result is constant and no Context or asset is read, so isMarketLc always returns
        // false.
        return CHANNEL_GOOGLE_PLAY;
    }

    public static String getFactoryFromAssets(Context context) {
        return "";
    }

    public static String getPidFromAssets(Context context) {
        return "";
    }

    public static String getAdvPidFromAssets(Context context) {
        return advPid;
    }

    public static boolean isPromotionChannel(Context context) {
        // TextUtils.isEmpty treats both null and empty as no promotion.
        return !TextUtils.isEmpty(advPid);
    }

}
