/*
 * Sends analytics events and key/value stats to a facade logger and to an analytics SDK client;
 * the report methods catch every error and return false instead. Activation is recorded through a
 * stored flag set only after a successful send. Throttled events are limited to three per calendar
 * day using a per-event timestamp and count, kept both in a static map and in preferences. The map
 * is filled from preferences on the first check of each event, and later checks in the same
 * process read memory.
 */
package com.norbelor.multiaccount.support.stats;

import android.content.Context;
import android.text.TextUtils;

import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.util.PrefUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.calsario.channel.ChannelManager;
import com.norbelor.analytics.StatsFacade;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatsReporter {
    /**
     * Returns true only on the call that actually delivered D01; after the flag is stored, calls
     * return false without sending.
     */
    public static boolean reportActivate(Context context) {
        boolean sent = false;
        // The activated flag is stored only once the channel SDK kept D01 (it drops it until its
        // key config arrives), so an earlier attempt is retried on the next call.
        boolean activateSent = PrefUtils.getBooleanPref(context, "pref_activated", false);
        if (!activateSent) {
            sent = StatsReporter.reportUsage("D01");
            if (sent) {
                PrefUtils.setBooleanPref(context, "pref_activated", true);
            }
        }
        return sent;
    }

    public static boolean reportHeart(Context context) {
        return reportThrottled(context, "D00");
    }

    /**
     * The send is counted even if reportUsage reports false, and the entry is stored as
     * "<millis>-<count>"; for example, the third send today stores the current millis followed by
     * "-3".
     */
    private static boolean reportThrottled(Context context, String event) {
        boolean sent = false;
        if (!isThrottled(context, event)) {
            StatsReporter.reportUsage(event);
            StatEntry e = sStatCache.get(event);
            e = e != null ? e : new StatEntry();
            e.lastTime = System.currentTimeMillis();
            ++e.count;
            PrefUtils.setStringPref(context, "pref_stat2_" + event, e.lastTime + "-" + e.count);
            sent = true;
        }
        return sent;
    }

    /**
     * A missing or unparsable stored value leaves lastTime at 0, which never throttles. If the
     * last send was on an earlier calendar day in the default time zone, the count resets to 0 in
     * memory so today starts over; on the same day, sending stops once the count reaches 3.
     */
    private static boolean isThrottled(Context context, String event) {
        StatEntry e = sStatCache.get(event);
        if (e == null) {
            e = new StatEntry();
            sStatCache.put(event, e);
            String s = PrefUtils.getStringPref(context, "pref_stat2_" + event, "");
            try {
                if (!TextUtils.isEmpty(s)) {
                    e.lastTime = Long.parseLong(s.split("-")[0]);
                    e.count = Integer.parseInt(s.split("-")[1]);
                }
            } catch (Throwable ignore) {
            }
        }
        boolean res = false;
        if (e.lastTime > 0) {
            Calendar lastTimeCal = Calendar.getInstance();
            lastTimeCal.setTimeInMillis(e.lastTime);
            Calendar calendar = Calendar.getInstance();
            if (calendar.get(Calendar.YEAR) == lastTimeCal.get(Calendar.YEAR)
                    && calendar.get(Calendar.MONTH) == lastTimeCal.get(Calendar.MONTH)
                    && calendar.get(Calendar.DATE) == lastTimeCal.get(Calendar.DATE)) {
                res = e.count >= 3;
            } else {
                e.count = 0;
            }
        }
        return res;
    }


    /**
     * Per-event counters keyed by event name, cached for the life of the process.
     */
    private static Map<String, StatEntry> sStatCache = new HashMap<>();

    private static class StatEntry {
        private long lastTime;
        private int count;
    }

    public static boolean reportUsage(String event) {
        return reportUsage(event, false);
    }

    /**
     * The result mirrors what the facade logger returns, so false can mean it did not keep the
     * event even though the SDK tracked it; immediate makes the SDK flush its queue at once.
     */
    public static boolean reportUsage(String event, boolean immediate) {
        boolean success = false;
        try {
            boolean kept = StatsFacade.log(App.getApp(), event);
            SensorsDataAPI.sharedInstance(App.getApp()).track(event);
            if (immediate) {
                SensorsDataAPI.sharedInstance(App.getApp()).flush();
            }
            success = kept;
        } catch (Throwable ignore) {
        }
        return success;
    }

    public static boolean reportStat(String key, Object value) {
        return reportStat(key, value, false);
    }

    /**
     * A null value is sent as an empty string, and success only means neither back end threw; the
     * facade's return value is not checked.
     */
    public static boolean reportStat(String key, Object value, boolean immediate) {
        boolean success = false;
        try {
            StatsFacade.log(App.getApp(), key, (value == null ? "" : String.valueOf(value)));
            JSONObject obj = new JSONObject();
            obj.put(key, (value == null ? "" : String.valueOf(value)));
            SensorsDataAPI.sharedInstance(App.getApp()).track(key, obj);
            if (immediate) {
                SensorsDataAPI.sharedInstance(App.getApp()).flush();
            }
            success = true;
        } catch (Throwable ignore) {
        }
        return success;
    }

    /**
     * reportTimerEnd closes this timer by tracking the same event name.
     */
    public static boolean reportTimerStart(String event) {
        boolean success = false;
        try {
            SensorsDataAPI.sharedInstance(App.getApp()).trackTimer(event);
            success = true;
        } catch (Throwable ignore) {
        }
        return success;
    }

    public static boolean reportTimerEnd(String event) {
        boolean success = false;
        try {
            SensorsDataAPI.sharedInstance(App.getApp()).track(event);
            success = true;
        } catch (Throwable ignore) {
        }
        return success;
    }

    public static String getGaid() {
        return ChannelManager.getInstance().getAdvertisingId(App.getApp());
    }

    public static void handleException(Context context, Throwable e) {
    }
}
