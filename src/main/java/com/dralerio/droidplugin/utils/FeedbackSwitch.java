package com.dralerio.droidplugin.utils;

/**
 * Whether the statistics SDK's survival feedback is sent at application start.
 */
public final class FeedbackSwitch {

    private static final boolean ENABLED = true;

    public static boolean isEnabled() {
        return ENABLED;
    }
}
