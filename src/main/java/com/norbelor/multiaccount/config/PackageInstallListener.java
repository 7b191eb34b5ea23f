/*
 * Receives the plugin framework's install callback for one app and, once the install finishes,
 * reports the timer end and clears the app's installing flag. On success it gathers the packages
 * the app needs, from the dependency config plus the framework's related packages. It then either
 * reports success at once or hands that list to AppActions.installMissingPackages with the same
 * callback; on failure it reports failure.
 */
package com.norbelor.multiaccount.config;

import android.content.Context;

import com.norbelor.multiaccount.appinfo.AppInfo;
import com.norbelor.multiaccount.config.AppActions.OperationCallback;
import com.norbelor.multiaccount.support.stats.StatsReporter;

import java.util.ArrayList;
import java.util.List;

final class PackageInstallListener extends com.dralerio.droidplugin.g.IInstallCallback.Stub {
    final AppInfo appInfo;
    final Context context;
    final OperationCallback callback;

    PackageInstallListener(AppInfo appInfo, Context context, OperationCallback callback) {
        this.appInfo = appInfo;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onStarted(String pkg) {
    }

    @Override
    public void onProgress(String pkg, int progress) {
    }

    @Override
    public void onFinished(String pkg, final boolean success) {
        StatsReporter.reportTimerEnd("D0F");
        appInfo.installing = false;
        if (success) {
            // With rightNow true, a stale config is fetched on this thread before the lookup. The
            // returned list is the one stored in PackageListManager's map, so packages added below
            // stay in that entry.
            List<String> dependencies = PackageListManager.getPackageDependencies(context, appInfo.packageInfo.packageName, true);
            String[] sameUidPackages = com.dralerio.droidplugin.g.PluginManagerClient.getInstance().getRelevantPackages(appInfo.packageInfo.packageName);
            if (sameUidPackages != null && sameUidPackages.length > 0) {
                if (dependencies == null) {
                    dependencies = new ArrayList<String>();
                }
                for (String sameUidPackage : sameUidPackages) {
                    if (!dependencies.contains(sameUidPackage)) {
                        dependencies.add(sameUidPackage);
                    }
                }
            }
            if (dependencies == null || dependencies.isEmpty()) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            } else {
                AppActions.installMissingPackages(context, dependencies, callback, new ArrayList<String>());
            }
        } else if (callback != null) {
            callback.onFailed(null);
        }
    }
}
