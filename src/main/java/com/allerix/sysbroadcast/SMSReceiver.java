/*
 * Forwards each broadcast to the plugin manager. It first reads this receiver's PendingResult
 * through reflection on BroadcastReceiver's private mPendingResult field and wraps it in a
 * BroadcastParam, so plugins can work with the pending result of the original delivery.
 */
package com.allerix.sysbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralerio.droidplugin.b.BroadcastParam;
import com.dralerio.droidplugin.g.PluginManagerClient;

import java.lang.reflect.Field;

/**
 * 该类是为了接收短信广播, 并分发到各个插件运行环境中.
 */
public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent originIntent) {
        Bundle bundle = null;
        try {
            // Any failure in the reflection is silently ignored; the bundle then stays null and
            // the broadcast still goes out.
            Field mPendingResult = BroadcastReceiver.class.getDeclaredField("mPendingResult");
            if (mPendingResult != null) {
                mPendingResult.setAccessible(true);
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) mPendingResult.get(this);
                if (pendingResult != null) {
                    BroadcastParam param = new BroadcastParam(pendingResult);
                    bundle = new Bundle();
                    bundle.putParcelable("com.dralerio.droidplugin.broadcast.param", param);
                }
            }
        } catch (Exception ignored) {
        }
        PluginManagerClient.getInstance().broadcastIntent(-1, originIntent, null, bundle, null);
    }
}
