package com.dralerio.droidplugin;

import android.content.Context;

import com.dralerio.droidplugin.g.b;
import com.dralerio.whitelist.PluginEnvironment;

/**
 * Starts the plugin framework in each process of the host. It runs before LogConfig.init.
 */
public class PluginHelper {
    private static final PluginHelper instance = new PluginHelper();

    public static PluginHelper getInstance() {
        return instance;
    }

    /**
     * Called with the raw base context, before the application attaches it.
     */
    public void applicationAttachBaseContext(Context base) {
    }

    /**
     * The main process brings up the plugin manager service and connects its client.
     */
    public void applicationOnCreate(Context baseContext) {
        if (baseContext.getPackageName().equals(PluginEnvironment.getProcessName())) {
            b.getInstance().connect(baseContext);
        }
    }
}
