/*
 * Unwraps the original intent from the OldIntent extra and broadcasts it to plugins. It also reads
 * this receiver's PendingResult through reflection on BroadcastReceiver's private mPendingResult
 * field, so the plugin side can receive it wrapped in a BroadcastParam.
 */
package com.allerix.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralerio.droidplugin.b.BroadcastParam;
import com.dralerio.droidplugin.g.PluginManagerClient;
import com.dralerio.helper.LogHelper;

import java.lang.reflect.Field;

/**
 * 将原始的Intent作为广播分发到插件中
 */
public class PendingIntentReceiverBridge extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //拿原始的Intent
        final Intent originalIntent = intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent");

        LogHelper.i("PendingIntentReceiverBridge", "onStartCommand originalIntent:" + ((originalIntent != null) ? originalIntent.toString() : "null"));
        Bundle bundle = null;
        //取出当前的PendingResult, 封装为BroadcastParam对象传给插件
        try {
            // When the field lookup or read fails, the error is logged and the bundle stays null.
            // The broadcast is then sent without the param.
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
        } catch (Exception e) {
            LogHelper.e("PendingIntentReceiverBridge", "Error: " + e.getMessage());
        }

        // The original intent is passed as is, even when it is null.
        PluginManagerClient.getInstance().broadcastIntent(-1, originalIntent, null, bundle, null);
    }
}
