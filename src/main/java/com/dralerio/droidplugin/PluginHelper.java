package com.dralerio.droidplugin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IUserManager;

import com.allerix.sysbroadcast.ScreenReceiver;
import com.dralerio.droidplugin.core.PluginProcessClient;
import com.dralerio.droidplugin.g.PluginManagerClient;
import com.dralerio.droidplugin.hook.BinderHook;
import com.dralerio.droidplugin.hook.usermanager.UserManagerHookHandle;
import com.dralerio.whitelist.PluginEnvironment;
import com.dralerio.whitelist.PluginProcessIndex;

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
     * The main process brings up the plugin manager service and connects its client; a
     * ":Plugin<n>" process puts the user-manager hooks between its code and the system, and starts
     * the client that runs its clone.
     */
    public void applicationOnCreate(Context baseContext) {
        int pluginId = PluginProcessIndex.parsePluginId(PluginEnvironment.getProcessName());
        if (baseContext.getPackageName().equals(PluginEnvironment.getProcessName())) {
            PluginManagerClient.getInstance().connect(baseContext);
            // screen on and off reach only receivers registered at run time
            IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screen.addAction(Intent.ACTION_SCREEN_OFF);
            baseContext.registerReceiver(new ScreenReceiver(), screen);
        } else if (PluginProcessIndex.isValidPluginId(pluginId)) {
            BinderHook.install(baseContext, Context.USER_SERVICE, IUserManager.Stub.class,
                    new UserManagerHookHandle(baseContext));
            PluginProcessClient.start(baseContext, pluginId);
        }
    }
}
