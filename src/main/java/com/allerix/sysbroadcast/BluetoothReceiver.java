/*
 * Forwards each broadcast it receives to the plugin manager unchanged, with no extra bundle and no
 * PendingResult attached.
 */
package com.allerix.sysbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralerio.droidplugin.g.PluginManagerClient;

/**
 * 该类是为了接收蓝牙广播, 并分发到各个插件运行环境中.
 */
public class BluetoothReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent originIntent) {
        PluginManagerClient.getInstance().broadcastIntent(-1, originIntent, null, null, null);

    }
}
