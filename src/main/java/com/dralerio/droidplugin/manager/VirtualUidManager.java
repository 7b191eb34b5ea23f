package com.dralerio.droidplugin.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.dralerio.droidplugin.PluginApplication;

/**
 * Tells the uid a plugin package stands for in this process: the uid the package has on the
 * device, or the host's own uid when only the clone is installed.
 */
public class VirtualUidManager {

    private static final VirtualUidManager instance = new VirtualUidManager();

    public static VirtualUidManager getInstance() {
        return instance;
    }

    /**
     * A null context means the application's.
     */
    public int getVirtualUid(Context context, String packageName) {
        if (context == null) {
            context = PluginApplication.getAppContext();
        }
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return Process.myUid();
        }
    }
}
