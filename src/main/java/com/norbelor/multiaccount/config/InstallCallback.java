/*
 * Binder callback for one install in a batch started by installMissingPackagesFrom. When the
 * install finishes, it resumes the walk at index + 1 and records the package only on success.
 * Start and progress events are ignored.
 */
package com.norbelor.multiaccount.config;

import android.content.Context;

import java.util.List;

final class InstallCallback extends com.dralerio.droidplugin.g.IInstallCallback.Stub {

    final AppActions.OperationCallback callback;
    final String packageName;
    final List successList;
    final Context context;
    final List pendingPackages;
    final int index;

    InstallCallback(String packageName, List successList, Context context, List pendingPackages, int index, AppActions.OperationCallback callback) {
        this.packageName = packageName;
        this.successList = successList;
        this.context = context;
        this.pendingPackages = pendingPackages;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void onStarted(String pkg) {

    }

    @Override
    public void onProgress(String pkg, int progress) {

    }

    @Override
    public void onFinished(String pkg, boolean success) {
        if (success) {
            // Records the packageName given to the constructor, not the pkg argument the service
            // passes.
            successList.add(packageName);
            AppActions.installMissingPackagesFrom(context, pendingPackages, index + 1, callback, successList);
        } else {
            AppActions.installMissingPackagesFrom(context, pendingPackages, index + 1, callback, successList);
        }
    }
}
