/*
 * Per-process plugin environment state. init stores the application, finds this process among the
 * running processes to record its name and a plugin id parsed from a ":Plugin<n>" suffix, and
 * picks a PluginConstants instance: the -1 instance for non-plugin processes, or the numbered one
 * when the id is in range. onPluginAttach depends on init having run and attaches only in the -1
 * case. The other static helpers rewrite package-name fields of context and resolver objects
 * through reflection.
 */
package com.dralerio.whitelist;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.dralerio.droidplugin.core.PluginConstants;
import com.dralerio.helper.LogHelper;
import com.dralerio.helper.compat.ActivityThreadCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import reflection.android.app.ContextImplKitkatRef;
import reflection.android.app.ContextImplRef;
import reflection.android.content.ContentResolverRef;

public final class PluginEnvironment
{
    private static final String TAG = PluginConstants.class.getSimpleName();
    private static Application application;
    private static PluginConstants pluginInstance;
    /**
     * -1 means no plugin id was parsed from the process name.
     */
    private static int pluginId = -1;
    private static String processName = null;

    public static void init(Context context) {
        application = (Application) context;
        initProcessInfo(application);
        // An id outside 0..59 leaves pluginInstance unchanged, which is null on first use, so
        // onPluginAttach then does nothing.
        if (pluginId == -1) {
            pluginInstance = PluginConstants.getInstance(-1);
        } else if (PluginProcessIndex.isValidPluginId(pluginId)) {
            pluginInstance = PluginConstants.getInstance(pluginId);
        }
    }

    public static void onPluginAttach(Context base) {
        // Only a non-plugin process is attached here, with id -1 and null for the last two
        // arguments.
        if ((pluginInstance != null) && (pluginId == -1))
            pluginInstance.attach(base, -1, null, null);
    }

    public static String getProcessName()
    {
        return processName;
    }

    private static boolean initProcessInfo(Context context)
    {
        int myPid = Process.myPid();
        // Matches by pid, so the name comes from the system's process list rather than /proc.
        for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (info.pid != myPid) {
                continue;
            }
            processName = info.processName;
            // plugin processes are named "<package>:Plugin<id>"
            String[] names = info.processName.split(":");
            // Example: "com.x:Plugin12" splits into two parts, "Plugin12" passes the checks and
            // gives id 12; a bare "Plugin" suffix makes parseInt throw, so the method returns
            // false.
            if ((names.length == 2) && (names[1].length() > 1) && (names[1].startsWith("Plugin"))) {
                try {
                    pluginId = Integer.parseInt(names[1].substring("Plugin".length()));
                    return true;
                }
                catch (Exception localException) {
                    return false;
                }
            }
            return false;
        }

        // the current process is not among the running processes
        System.exit(0);
        return false;
    }

    public static Intent injectClassLoader(Intent intent, ClassLoader loader)
    {
        intent.setExtrasClassLoader(loader);
        return intent;
    }

    public static void setPackageName(Context context, String packageName)
    {
        // The context's base package name, and from KitKat its op package name, become the host
        // package; from API 18 the content resolver's package name becomes packageName.
        ContextImplRef.mBasePackageName.set(context, PluginConstants.getHostPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ContextImplKitkatRef.mOpPackageName.set(context, PluginConstants.getHostPackageName());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            ContentResolverRef.mPackageName.set(context.getContentResolver(), packageName);
    }

    public static void setOpPackageName(String opPackageName) {
        try {
            Object activityThread = ActivityThreadCompat.currentActivityThread();
            // Walks ActivityThread.getApplication and then ContextWrapper.mBase to reach the app's
            // ContextImpl and overwrite its mOpPackageName; any reflection failure is only logged.
            Method getApplicationMethod = activityThread.getClass().getDeclaredMethod("getApplication", new Class[0]);
            Object application = getApplicationMethod.invoke(activityThread, new Object[0]);

            Class contextWrapperClass = Class.forName("android.content.ContextWrapper");
            Field mBaseField = contextWrapperClass.getDeclaredField("mBase");
            mBaseField.setAccessible(true);
            Object mBase = mBaseField.get(application);
            Class contextImplClass = Class.forName("android.app.ContextImpl");
            Field mOpPackageNameField = contextImplClass.getDeclaredField("mOpPackageName");
            mOpPackageNameField.setAccessible(true);
            mOpPackageNameField.set(mBase, opPackageName);
        } catch (Exception e) {
            LogHelper.e(TAG, "ERROR: " + e.getMessage());
        }
    }
}
