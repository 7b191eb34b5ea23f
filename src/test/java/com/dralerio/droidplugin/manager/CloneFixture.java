/*
 * Shared set-up for the plugin manager tests. Building one idles the main looper and starts
 * PluginManagerService. It then connects PluginManagerClient to the service's binder, takes the
 * service's activity manager, and installs and clones target/clone.apk. install can be called
 * again to add more clones. idle runs the tasks that are pending on the main looper.
 */
package com.dralerio.droidplugin.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.dralerio.droidplugin.g.PluginManagerClient;
import com.dralerio.droidplugin.pm.PluginManagerService;
import com.norbelor.multiaccount.MainScreenTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app with its plugin manager service connected, and the test app target/clone.apk (the pom
 * makes it) installed on the host and cloned through the client.
 */
class CloneFixture {
    static final String CLONE = "com.example.clone";
    static final String PLUGIN0 = "com.norbelor.multiaccount:Plugin0";

    final Application app = RuntimeEnvironment.getApplication();
    final PluginManagerService service;
    final PluginActivityManager manager;

    CloneFixture() throws Exception {
        // Runs the application's pending start-up tasks before the service is created.
        idle();
        service = Robolectric.setupService(PluginManagerService.class);
        // Hands the service's binder to the client as a live connection, with no real bind in
        // between.
        PluginManagerClient.getInstance().onServiceConnected(null, service.onBind(null));
        manager = service.getActivityManager();
        install("target/clone.apk");
    }

    // installs the app of the APK on the host and clones it
    void install(String apk) throws Exception {
        // Reads activities, receivers, services and permissions from the APK, so the clone keeps
        // its components.
        PackageInfo host = app.getPackageManager().getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES
                | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
        // The archive's sourceDir points at the APK file, so cloning can load it from there.
        host.applicationInfo.sourceDir = apk;
        shadowOf(app.getPackageManager()).installPackage(host);
        // A launcher entry for the first activity lets a launch-intent lookup for the package find
        // it.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = host.activities[0];
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.packageName), launcher);
        MainScreenTest.clone(app, host.packageName);
        // Clears services started during cloning, so tests see only the services they start
        // themselves.
        shadowOf(app).clearStartedServices();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
