package com.dralerio.droidplugin.core;

import android.content.Context;
import android.os.Process;
import android.util.SparseArray;

import com.dralerio.droidplugin.PluginApplication;

/**
 * The runtime record of this process: -1 is the host (or any process that is no plugin slot),
 * 0..59 the slot of a ":Plugin<id>" process.
 */
public final class PluginConstants {
    /** The package of the plugin app that runs in this process; null in the host. */
    public static String PACKAGE_NAME;
    public static int curPid = Process.myPid();

    private static final SparseArray<PluginConstants> instances = new SparseArray<PluginConstants>();

    private Context context;

    public static synchronized PluginConstants getInstance(int pluginId) {
        PluginConstants instance = instances.get(pluginId);
        if (instance == null) {
            instance = new PluginConstants();
            instances.put(pluginId, instance);
        }
        return instance;
    }

    /**
     * Binds this process's context to the record. The host passes no package and no class loader.
     */
    public void attach(Context base, int pluginId, String packageName, ClassLoader classLoader) {
        this.context = base;
        PACKAGE_NAME = packageName;
    }

    public static String getHostPackageName() {
        return PluginApplication.getAppContext().getPackageName();
    }
}
