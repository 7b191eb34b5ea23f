/*
 * Replaces the activity thread's instrumentation with a copy that delegates to the old one, so a
 * stub activity launch becomes the clone activity named by the intent's "target_info" extra.
 * newActivity swaps the class and loader. callActivityOnCreate then puts back the intent kept
 * under the old-intent extra and reports the activity to PluginProcessClient. The pause and
 * destroy hooks report finishing and destruction after the base has run. Only activities made
 * after install are swapped.
 */
package com.dralerio.droidplugin.core;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dralerio.droidplugin.reflect.ReflectUtils;
import com.dralerio.droidplugin.stub.ActivityStub;
import com.dralerio.helper.LogHelper;
import com.dralerio.helper.compat.ActivityThreadCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The instrumentation of a ":Plugin<n>" process: where Android makes a stub activity, it makes the
 * clone's activity that the stub intent names, which then sees the clone's intent; the client hears
 * of its life. The rest is the instrumentation it replaces.
 */
class PluginInstrumentation extends Instrumentation {
    private final Instrumentation base;

    // takes on the state that the process gave the instrumentation it replaces
    private PluginInstrumentation(Instrumentation base) throws IllegalAccessException {
        this.base = base;
        // Copies every instance field declared by Instrumentation from base, so any call this
        // class does not override sees the state the process gave the replaced instrumentation;
        // fields declared by subclasses of Instrumentation are not copied.
        for (Field field : Instrumentation.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(this, field.get(base));
            }
        }
    }

    static void install() throws Exception {
        Object thread = ActivityThreadCompat.currentActivityThread();
        // The current instrumentation is read by reflection before it is replaced, and the wrapper
        // keeps it as base.
        Instrumentation base = (Instrumentation) ReflectUtils.getField(thread, "mInstrumentation");
        ReflectUtils.setField(thread, "mInstrumentation", new PluginInstrumentation(base));
    }

    // the end of the run is the replaced instrumentation's
    @Override
    public void finish(int resultCode, Bundle results) {
        base.finish(resultCode, results);
    }

    private static ActivityInfo target(Intent intent) {
        // The class loader has to be set before reading, so the ActivityInfo parcelable can be
        // unparceled; the result is null when the extra is absent.
        intent.setExtrasClassLoader(PluginInstrumentation.class.getClassLoader());
        return intent.getParcelableExtra("target_info");
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        ActivityInfo target = intent != null ? target(intent) : null;
        // Only names that start with the stub's class name and carry a target are swapped. The
        // loader comes from load, which builds the clone's DexClassLoader on its first call.
        if (target != null && className.startsWith(ActivityStub.class.getName())) {
            return base.newActivity(PluginProcessClient.getInstance().load(target.packageName, target.processName),
                    target.name, intent);
        }
        return base.newActivity(cl, className, intent);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        Intent intent = activity.getIntent();
        ActivityInfo target = intent != null ? target(intent) : null;
        // The class check confirms that newActivity really made the target, so an activity that is
        // still a stub is left alone.
        if (target != null && target.name.equals(activity.getClass().getName())) {
            try {
                // At this point the intent's component still names the stub, so this lookup must
                // come before setIntent replaces the intent.
                ActivityInfo stub = activity.getPackageManager().getActivityInfo(intent.getComponent(), 0);
                Intent oldIntent = intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
                // The clone's loader is needed to read the clone's own parcelables in the restored
                // intent.
                oldIntent.setExtrasClassLoader(activity.getClassLoader());
                activity.setIntent(oldIntent);
                PluginProcessClient.getInstance().activityCreated(activity, target, stub);
            } catch (PackageManager.NameNotFoundException e) {
                LogHelper.e("PluginInstrumentation", "no stub %s", e, intent.getComponent());
            }
        }
        // The base onCreate runs after the swap, so the activity's onCreate sees the clone's
        // intent.
        base.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        // The base pause runs first; when isFinishing is true the result fields are read
        // afterwards and sent on.
        base.callActivityOnPause(activity);
        if (activity.isFinishing()) {
            try {
                PluginProcessClient.getInstance().activityFinishing(activity);
            } catch (IllegalAccessException e) {
                LogHelper.e("PluginInstrumentation", "no result", e);
            }
        }
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        base.callActivityOnDestroy(activity);
        // Reported after the base destroy; activityDestroyed ignores activities it never
        // registered.
        PluginProcessClient.getInstance().activityDestroyed(activity);
    }
}
