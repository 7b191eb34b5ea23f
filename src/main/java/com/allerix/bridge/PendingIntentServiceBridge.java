/*
 * Service that takes the wrapped original intent and asks the plugin manager to start the plugin
 * service it names. It then stops itself after each command.
 */
package com.allerix.bridge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dralerio.droidplugin.g.PluginManagerClient;
import com.dralerio.helper.LogHelper;

/**
 * 启动目标App的Service
 */
public class PendingIntentServiceBridge extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent baseintent, int flags, int startId) {
        super.onStartCommand(baseintent, flags, startId);
        //拿原始的Intent
        final Intent originalIntent = baseintent.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        LogHelper.i("PendingIntentServiceBridge", "onStartCommand originalIntent:" + ((originalIntent != null) ? originalIntent.toString() : "null"));
        // A missing OldIntent extra is only logged; nothing is started.
        if (originalIntent != null) {
            PluginManagerClient.getInstance().startServiceByService(originalIntent);
        } else {
            LogHelper.w("PendingIntentServiceBridge", "onStartCommand target intent is null");
        }
        stopSelf();
        // START_NOT_STICKY keeps the system from recreating the service with no intent after it is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only start commands are handled.
        return null;
    }

}
