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

    public static void statShown(String appId, String pos) {
        sendStat("A0", appId, pos);
    }

    public static void statClick(String appId, String pos, CharSequence title, CharSequence summary) {
        sendClickStat("A3", appId, pos, "-1", "-1", title, summary);
    }

    public static void statRequest(String appId, String pos) {
        sendStatWithParams("A9", appId, pos, "1", "1");
    }

    public static void statError(String appId, String pos, int errorCode) {
        sendStatWithParams("AA", appId, pos, "1", errorCode + "");
    }

    private static void sendStat(String eventType, String appId, String pos) {
        sendStatWithParams(eventType, appId, pos, "-1", "-1");
    }

    private static void sendStatWithParams(String eventType, String appId,
            String pos, String type, String p) {
        if (isStatEnable()) {
            HashMap<String, String> statValue = buildStatParams(appId, pos, p, type);

            AdLog.debug("ad.AdStatHelper", "stat for " + eventType);
            if (statValue != null) {
                postStat(eventType, statValue);
            }
        }
    }

    private static void sendClickStat(String eventType, String appId,
            String pos, String type, String p, CharSequence title, CharSequence summary) {
        if (isStatEnable()) {
            HashMap<String, String> statValue = buildStatParams(appId, pos, p, type);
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

    private static HashMap<String, String> buildStatParams(String appId, String pos, String p, String type) {
        if (TextUtils.isEmpty(pos)) {
            return null;
        }
        HashMap<String, String> statValue = new HashMap<>();
        statValue.put("V", TextUtils.isEmpty(appId) ? "" : appId);
        statValue.put("P", p);
        statValue.put("T", type);
        statValue.put("I", pos);
        statValue.put("_K", "ad");
        AdLog.debug("ad.AdStatHelper", statValue.toString());
        return statValue;
    }

    private static void postStat(String eventType, HashMap<String, String>statValues) {
        if (!TextUtils.isEmpty(eventType)) {
            AdStatTask statTask = new AdStatTask(eventType, statValues);
            statHandler.post(statTask);
        }
    }
}
