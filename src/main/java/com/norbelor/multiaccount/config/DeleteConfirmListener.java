/*
 * Positive-button handler of the delete dialog. It deletes the app's package through
 * PluginManagerClient and reports the result both as a toast and to the optional callback, always
 * with a null list.
 */
package com.norbelor.multiaccount.config;

import android.content.Context;
import android.content.DialogInterface;

import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.appinfo.AppInfo;
import com.norbelor.multiaccount.support.stats.StatsReporter;
import com.norbelor.multiaccount.util.ToastUtils;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Used only for the toasts.
     */
    final Context context;
    final AppActions.OperationCallback callback;
    final AppInfo item;

    DeleteConfirmListener(Context contxt, AppActions.OperationCallback cb, AppInfo appInfo) {
        context = contxt;
        callback = cb;
        item = appInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When PluginManagerClient reports not connected, nothing is deleted and the failure is reported to the
        // user and the callback.
        if (!com.dralerio.droidplugin.g.PluginManagerClient.getInstance().isConnected()) {
            ToastUtils.showMessage(context, R.string.global_operation_failed);
            if (callback != null) callback.onFailed(null);
            return;
        }
        try {
            StatsReporter.reportStat("D0J", item.packageInfo.packageName);
            // Success is reported as soon as deletePackage returns without throwing. With flags 0
            // and a null observer, no later result is awaited.
            com.dralerio.droidplugin.g.PluginManagerClient.getInstance().deletePackage(item.packageInfo.packageName, 0, null);
            ToastUtils.showMessage(context, R.string.global_delete_successful);
            if (callback != null) callback.onSuccess(null);
        } catch (Throwable e) {
            ToastUtils.showMessage(context, R.string.global_delete_failed);
            if (callback != null) callback.onFailed(null);
        }
    }
}
