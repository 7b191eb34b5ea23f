package com.dralerio.droidplugin.pm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;


/**
 * The plugin manager of the host's main process: it owns the apps installed into the framework
 * and the activity manager that starts their components.
 */
public class PluginManagerService extends Service {
    private PluginManagerBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new PluginManagerBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public PluginManager getPluginManager() {
        return binder;
    }
}
