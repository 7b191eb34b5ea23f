package com.calsario.channel;

import android.os.Environment;

public class ChannelConfig {

    public static final String TAG_PREFIX = "Channel_";

    public static final String FACEBOOK_PACKAGENAME = "com.facebook.katana";

    static boolean debug = true;

    /**
     * Per network class of ChannelUtils.getNetwork, the lowest event rule uploaded on it.
     */
    final static int[] minRuleByNetwork = {99, 1, 9, 7, 4};

    /**
     * 60000 ms, one minute.
     */
    static int intervalMillis = 60000;

    /**
     * Concatenating with "" turns the File into its path string once, at class load.
     */
    final static String externalStorageDir = Environment.getExternalStorageDirectory() + "";

}
