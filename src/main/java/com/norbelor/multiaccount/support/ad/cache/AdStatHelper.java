package com.norbelor.multiaccount.support.ad.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.norbelor.multiaccount.support.ad.loader.AdSettings;

import java.util.HashMap;

public class AdStatHelper {
    private static HandlerThread statThread = new HandlerThread("AdStat");
    static {
        statThread.start();
    }

    private static final Handler statHandler = new Handler(statThread.getLooper());

    public static boolean isStatEnable() {

        return AdSettings.isStatEnable();
    }

    public static void statShown(String viewId, String offerId) {
        sendStat("A0", viewId, offerId);
    }

    public static void statClick(String viewId, String offerId, CharSequence title, CharSequence summary) {
        sendClickStat("A3", viewId, offerId, "-1", "-1", title, summary);
    }

    public static void statRequest(String viewId, String offerId) {
        sendStatWithParams("A9", viewId, offerId, "1", "1");
    }

    public static void statError(String viewId, String offerId, int errorCode) {
        sendStatWithParams("AA", viewId, offerId, "1", errorCode + "");
    }

    private static void sendStat(String eventType, String viewId, String offerId) {
        sendStatWithParams(eventType, viewId, offerId, "-1", "-1");
    }

    private static void sendStatWithParams(String eventType, String viewId,
            String offerId, String type, String p) {
        if (isStatEnable()) {
            HashMap<String, String> statValue = buildStatParams(viewId, offerId, p, type);

            AdLog.debug("ad.AdStatHelper", "stat for " + eventType);
            if (statValue != null) {
                postStat(eventType, statValue);
            }
        }
    }

    private static void sendClickStat(String eventType, String viewId,
            String offerId, String type, String p, CharSequence title, CharSequence summary) {
        if (isStatEnable()) {
            HashMap<String, String> statValue = buildStatParams(viewId, offerId, p, type);
            if (statValue != null) {
                statValue.put("C",
                        TextUtils.isEmpty(summary) ? "" : AdUtils.encode(summary.toString()));
                statValue.put("W",
                        TextUtils.isEmpty(title) ? "" : AdUtils.encode(title.toString()));
            }

            AdLog.debug("ad.AdStatHelper", "stat for " + eventType + " values:" + statValue);
            if (statValue != null) {
                postStat(eventType, statValue);
            }
        }
    }

    private static HashMap<String, String> buildStatParams(String viewId, String offerId, String p, String type) {
        if (TextUtils.isEmpty(offerId)) {
            return null;
        }
        HashMap<String, String> statValue = new HashMap<>();
        statValue.put("V", TextUtils.isEmpty(viewId) ? "" : viewId);
        statValue.put("P", p);
        statValue.put("T", type);
        statValue.put("I", offerId);
        statValue.put("_K", "ad");
        AdLog.debug("ad.AdStatHelper", statValue.toString());
        return statValue;
    }

    private static void postStat(String eventType, HashMap<String, String>statValues) {
        if (!TextUtils.isEmpty(eventType)) {
            statHandler.post(new AdStatTask(eventType, statValues));
        }
    }
}
