package com.norbelor.analytics;

import android.content.Context;

import com.calsario.channel.ChannelManager;

import java.util.Map;

/**
 * The app's events, recorded by the channel SDK: an event, an event with a label, an event with
 * parameters.
 */
public class StatsFacade {

    public static boolean log(Context context, String event) {
        return ChannelManager.getInstance().onEvent(context, event);
    }

    public static void log(Context context, String key, String value) {
        ChannelManager.getInstance().onEvent(context, key, value);
    }

    public static void log(Context context, String event, Map<String, String> params) {
        ChannelManager.getInstance().onEvent(context, event, params);
    }
}
