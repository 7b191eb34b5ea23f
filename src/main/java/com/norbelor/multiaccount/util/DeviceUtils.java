package com.norbelor.multiaccount.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Device values sent with requests. Each one is "" when the device doesn't give it.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getAndroidId(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    public static String getAndroidVersion(Context context) {
        return DeviceInfo.getAndroidVersion(context);
    }

    public static String getWifiMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable t) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getSN(Context context) {
        try {
            return Build.SERIAL == null ? "" : Build.SERIAL;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /** Width x height in pixels, such as "1080x1920". */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
