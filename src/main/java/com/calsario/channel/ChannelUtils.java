package com.calsario.channel;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers of the SDK: provider addresses, network class, clock offset, the key config and the
 * device values its requests carry.
 */
class ChannelUtils {

    /**
     * The authority the manifest gives ChannelProvider.
     */
    static String getAuthority(Context context) {
        return context.getPackageName() + ".channel";
    }

    static Uri getTableUri(Context context, String table) {
        return Uri.parse("content://" + getAuthority(context) + "/" + table);
    }

    static boolean isNetworkAvailable(Context context) {
        return getNetwork(context) != 0;
    }

    /**
     * The network class, an index into ChannelConfig.minRuleByNetwork: 0 none, 1 Wi-Fi (or any other
     * non-mobile link), 2 2G, 3 3G, 4 4G and later.
     */
    static int getNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return 1;
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_NR:
                    return 4;
                default:
                    return 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Server time minus device time, as the last upload reply gave it.
     */
    static long getCorrectionTime(Context context) {
        return parseTime(ChannelDatabase.getFileData(context, "sql_offset_time"));
    }

    static long parseTime(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static int parseInt(String value) {
        return (int) parseTime(value);
    }

    /**
     * The config's "keys" text is a JSON object: event id to its setting, "switch,delay,rule"
     * (switch 1 records the event, delay in ms before it is due, rule: it is sent on each network
     * whose ChannelConfig.minRuleByNetwork entry is at most rule).
     */
    static Map<String, String> parseKeys(String keys) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(keys);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String id = it.next();
                map.put(id, json.optString(id));
            }
        } catch (Exception ignore) {
        }
        return map;
    }

    static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    private static long settingField(String setting, int index, long fallback) {
        String[] fields = isBlank(setting) ? new String[0] : setting.split(",");
        return index < fields.length && !isBlank(fields[index]) ? parseTime(fields[index]) : fallback;
    }

    static boolean isEventEnabled(String setting) {
        return settingField(setting, 0, 0) == 1;
    }

    static long getEventValue(String setting) {
        return settingField(setting, 1, 0);
    }

    static int getEventRule(String setting) {
        return (int) settingField(setting, 2, 9);
    }

    /**
     * What onCountEvent keeps under the event id: the time it was counted.
     */
    static String getCountValue() {
        return String.valueOf(System.currentTimeMillis());
    }

    static String listToJson(List<Map<String, String>> list) {
        JSONArray array = new JSONArray();
        for (Map<String, String> map : list) {
            array.put(new JSONObject(map));
        }
        return array.toString();
    }

    static String mapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    static String loadFromAssetsFile(String name, Resources resources) {
        try (InputStream in = resources.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One uploaded event: a JSON object on its own line.
     */
    static String buildEventPayload(int eventNet, int eventType, long date, String key, String value, String ext) {
        try {
            JSONObject json = new JSONObject();
            json.put("eventNet", eventNet);
            json.put("eventType", eventType);
            json.put("date", date);
            json.put("key", key);
            json.put("value", value);
            json.put("ext", ext);
            return json.toString() + "\n";
        } catch (Exception e) {
            return "";
        }
    }

    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getSimId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Exception e) {
            return "";
        }
    }

    static String getPinfo(String productId, String channelId) {
        return "2" + productId + "XX" + channelId + "^^^^,00";
    }

    static String getBrand() {
        return Build.BRAND;
    }

    static String getModel() {
        return Build.MODEL;
    }

    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // api
    static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    // rom
    static String getOsVersionName() {
        return Build.DISPLAY;
    }
}
