/*
 * Typed getters and setters for ad scheduling state kept in the "appsg" preference file, such as
 * current values, timestamps, steps, failure intervals and per-source freeze times. Each getter
 * returns 0 or "" when the key is absent, so a stored zero cannot be told apart from a missing
 * value. getCurrent and getTimeStamp also move a value from an older unsuffixed key to the
 * per-category key, but only for category "00". The generic accessors at the end write arbitrary
 * keys into the same file, so they can read or overwrite any generated key.
 */
package com.norbelor.multiaccount.support.ad.config;

import android.content.Context;
import android.text.TextUtils;

import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.util.PrefUtils;

/**
 * All values live in the "appsg" preference file. Per-category keys come from getPreferenceKey;
 * step and last-show keys use a "-" plus placement suffix instead, e.g. "step-splash", and freeze
 * keys a "-" plus ad source suffix, e.g. "freet-an".
 */
public class AppSgPreferences {
    /**
     * Category id that also claims values stored under the older unsuffixed "c" and "t" keys.
     */
    public static final String SERVER_ALL_CATEGORY_ID = "00";

    /**
     * The per-category key is read through App.getApp(), while the migration reads and writes
     * through the context passed in.
     */
    public static final String getCurrent(Context context, String placement, String categoryId) {
        String result = PrefUtils.getStringPref(App.getApp(), "appsg", getPreferenceKey(placement, categoryId, "c"), "");

        // For backward compatibility, migrate the legacy key to the per-category key.
        if (TextUtils.isEmpty(result) && SERVER_ALL_CATEGORY_ID.equals(categoryId)) {
            // The legacy "c" value is read only when "c_00" is empty. It is then removed and
            // copied to "c_00", so the move happens once. A stored "abc" under "c" comes back as
            // "abc" and is afterwards found under "c_00".
            result = PrefUtils.getStringPref(context, "appsg", "c", "");
            if (!TextUtils.isEmpty(result)) {
                PrefUtils.removePref(context, "appsg", "c");
                PrefUtils.setStringPref(context, "appsg", getPreferenceKey(placement, categoryId, "c"), result);
            }
        }
        
        return result;
    }

    public static final long getTimeStamp(Context context, String placement, String categoryId) {
        long result = PrefUtils.getLongPref(App.getApp(), "appsg", getPreferenceKey(placement, categoryId, "t"), 0);

        // For backward compatibility, migrate the legacy time stamp key to the per-category key.
        if (result == 0 && SERVER_ALL_CATEGORY_ID.equals(categoryId)) {
            // Same one-time move from "t" to "t_00", with 0 standing for absent.
            result = PrefUtils.getLongPref(context, "appsg", "t", 0);
            if (result != 0) {
                PrefUtils.removePref(context, "appsg", "t");
                PrefUtils.setLongPref(context, "appsg", getPreferenceKey(placement, categoryId, "t"), result);
            }
        }
        
        return result;
    }
    
    public static final void setCurrent(Context context, String placement, String categoryId, String current) {
        PrefUtils.setStringPref(context, "appsg", getPreferenceKey(placement, categoryId, "c"), current);
    }

    public static final void setTimestamp(Context context, String placement, String categoryId, long timestamp) {
        PrefUtils.setLongPref(context, "appsg", getPreferenceKey(placement, categoryId, "t"), timestamp);
    }

    /**
     * Like the other category keys, "s_<category>" is shared by every placement.
     */
    public static final long getLastShowTimestamp(Context context, String placement, String categoryId) {
        return PrefUtils.getLongPref(context, "appsg", getPreferenceKey(placement, categoryId, "s"), 0);
    }

    public static final void setLastShowTimestamp(Context context, String placement, String categoryId, long timestamp) {
        PrefUtils.setLongPref(context, "appsg", getPreferenceKey(placement, categoryId, "s"), timestamp);
    }

    /**
     * The step key depends only on placement, so each placement has its own counter starting from
     * 0.
     */
    public static final int getLastStep(Context context, String placement) {
        return PrefUtils.getIntPref(context, "appsg", "step-" + placement, 0);
    }

    public static final void setLastStep(Context context, String placement, int step) {
        PrefUtils.setIntPref(context, "appsg", "step-" + placement, step);
    }

    public static final long getLastNativeFailTimestamp(Context context, String placement, String categoryId) {
        return PrefUtils.getLongPref(context, "appsg", getPreferenceKey(placement, categoryId, "fbft"), 0);
    }

    public static final void setLastNativeFailTimestamp(Context context, String placement, String categoryId, long time) {
        PrefUtils.setLongPref(context, "appsg", getPreferenceKey(placement, categoryId, "fbft"), time);
    }

    public static final long getLastNativeFailInterval(Context context, String placement, String categoryId) {
        return PrefUtils.getLongPref(context, "appsg", getPreferenceKey(placement, categoryId, "fbfi"), 0);
    }

    public static final void setLastNativeFailInterval(Context context, String placement, String categoryId, long interval) {
        PrefUtils.setLongPref(context, "appsg", getPreferenceKey(placement, categoryId, "fbfi"), interval);
    }

    public static final long getFirstTipShowTimestamp(Context context, String placement, String categoryId) {
        return PrefUtils.getLongPref(context, "appsg", getPreferenceKey(placement, categoryId, "showtip"), 0);
    }

    public static final void setFirstTipShowTimestamp(Context context, String placement, String categoryId, long timestamp) {
        PrefUtils.setLongPref(context, "appsg", getPreferenceKey(placement, categoryId, "showtip"), timestamp);
    }

    /**
     * The freeze time and the freeze duration are stored as two separate keys, "freet-" and
     * "freed-", both keyed by ad source.
     */
    public static final long getFreezeTimestamp(Context context, String adSource) {
        return PrefUtils.getLongPref(context, "appsg", "freet-" + adSource, 0);
    }

    public static final void setFreezeTimestamp(Context context, String adSource, long timestamp) {
        PrefUtils.setLongPref(context, "appsg", "freet-" + adSource, timestamp);
    }

    public static final long getFreezeDuration(Context context, String adSource) {
        return PrefUtils.getLongPref(context, "appsg", "freed-" + adSource, 0);
    }

    public static final void setFreezeDuration(Context context, String adSource, long duration) {
        PrefUtils.setLongPref(context, "appsg", "freed-" + adSource, duration);
    }

    /**
     * The date is a plain int; the matching count lives under "lastc-" plus placement, and neither
     * setter touches the other key.
     */
    public static final int getLastShowDate(Context context, String placement) {
        return PrefUtils.getIntPref(context, "appsg", "last-" + placement, 0);
    }

    public static final void setLastShowDate(Context context, String placement, int date) {
        PrefUtils.setIntPref(context, "appsg", "last-" + placement, date);
    }

    public static final int getLastCountInShowDate(Context context, String placement) {
        return PrefUtils.getIntPref(context, "appsg", "lastc-" + placement, 0);
    }

    public static final void setLastCountInShowDate(Context context, String placement, int count) {
        PrefUtils.setIntPref(context, "appsg", "lastc-" + placement, count);
    }

    /**
     * The key is used exactly as given, with no prefix, so a key such as "c_00" reaches the same
     * entry that getCurrent uses.
     */
    public static final int getIntPref(Context context, String key, int defaultValue) {
        return PrefUtils.getIntPref(context, "appsg", key, defaultValue);
    }

    public static final void setIntPref(Context context, String key, int value) {
        PrefUtils.setIntPref(context, "appsg", key, value);
    }

    public static final long getLongPref(Context context, String key, long defaultValue) {
        return PrefUtils.getLongPref(context, "appsg", key, defaultValue);
    }

    public static final void setLongPref(Context context, String key, long value) {
        PrefUtils.setLongPref(context, "appsg", key, value);
    }

    public static final String getStringPref(Context context, String key, String defaultValue) {
        return PrefUtils.getStringPref(context, "appsg", key, defaultValue);
    }

    public static final void setStringPref(Context context, String key, String value) {
        PrefUtils.setStringPref(context, "appsg", key, value);
    }

    /**
     * Key is prefix, underscore, category id; placement takes no part, e.g. ("splash", "00", "c")
     * gives "c_00" for every placement.
     */
    public static final String getPreferenceKey(String placement, String categoryId, String keyPrefix) {
        // String concatenation turns a null category id into the text "null", for example
        // "c_null".
        return keyPrefix + "_" + categoryId;
    }
}
