package com.dralerio.droidplugin.pm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.dralerio.droidplugin.manager.PluginActivityManager;
import com.dralerio.helper.LogHelper;

import java.io.File;


/**
 * The plugin manager of the host's main process: it owns the apps installed into the framework
 * and the activity manager that starts their components.
 */
public class PluginManagerService extends Service {
    private PluginManagerBinder binder;
    private PluginActivityManager activityManager;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new PluginManagerBinder(this);
        activityManager = new PluginActivityManager(this);
        try {
            activityManager.attach(this);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e("PluginManagerService", "the host package is not known", e);
        }
    }

    @Override
    public void onDestroy() {
        activityManager.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The private folder with a folder for each installed app. */
    static File pluginDir(Context context) {
        return context.getDir("Plugin", Context.MODE_PRIVATE);
    }

    /** The copy of the installed app's APK, which the app's plugin process loads. */
    public static File apkFile(Context context, String packageName) {
        return new File(new File(pluginDir(context), packageName), "base.apk");
    }

    public PluginManager getPluginManager() {
        return binder;
    }

    public PluginActivityManager getActivityManager() {
        return activityManager;
    }
}
