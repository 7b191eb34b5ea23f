package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the SensorsData analytics SDK: a plain stand-in that sends nothing. It has only
 * the members the app calls.
 */
public class SensorsDataAPI {

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    public static SensorsDataAPI sharedInstance(Context context) {
        return INSTANCE;
    }

    public void track(String event) {
    }

    public void track(String event, JSONObject properties) {
    }

    public void trackTimer(String event) {
    }

    public void flush() {
    }
}
