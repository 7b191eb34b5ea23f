/*
 * Reports the state of the device's active network as ConnectivityManager sees it. Every check
 * goes through getActiveNetwork and treats its null result as no network. Available means the
 * network could be used; connected means it can carry data now. The Wi-Fi checks also need the
 * active network to be of Wi-Fi type, so a Wi-Fi network that is not the active one counts as
 * absent.
 */
package com.norbelor.multiaccount.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager.getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    public static boolean isWifiAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isAvailable();
    }

    /** "wifi", "2g", "3g", "4g" or "" without a network. */
    public static String getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Only mobile networks get here: the listed 2G kinds and LTE are named, and any other
        // subtype, unknown ones included, falls to "3g", so NETWORK_TYPE_UMTS gives "3g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "3g";
        }
    }

    public static URLConnection createHttpUrlConnection(Context context, String url) throws IOException {
        return new URL(url).openConnection();
    }
}
