package com.dralerio.droidplugin.b;

import android.content.BroadcastReceiver;

import com.dralerio.droidplugin.ipc.BroadcastOptions;

import java.lang.reflect.Field;

/**
 * The result state of the broadcast a receiver is handling, taken from its PendingResult.
 */
public class BroadcastParam extends BroadcastOptions {

    public BroadcastParam(BroadcastReceiver.PendingResult result) {
        resultCode = result.getResultCode();
        resultData = result.getResultData();
        resultExtras = result.getResultExtras(false);
        ordered = readHint(result, "mOrderedHint");
        sticky = readHint(result, "mInitialStickyHint");
        sendingUser = result.getSendingUserId();
    }

    private static boolean readHint(BroadcastReceiver.PendingResult result, String name) {
        try {
            Field field = BroadcastReceiver.PendingResult.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(result);
        } catch (Exception e) {
            return false;
        }
    }
}
