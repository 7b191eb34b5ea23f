/*
 * Callback for an uninstall started from AppListController.onClick. Unlike InstallListener, it
 * posts nothing to the handler and does its work on the calling thread. On success it shows a
 * toast, unchecks the tapped app, updates the confirm button through setItemChecked and broadcasts
 * the app-changed action. On failure it only shows a toast, and on cancel it does nothing.
 */
package com.norbelor.multiaccount.config;

import android.content.Intent;
import android.view.View;

import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.appinfo.AppInfo;
import com.norbelor.multiaccount.util.ToastUtils;

import java.util.List;

class UninstallListener implements AppActions.OperationCallback{
    final AppListController controller;
    final View view;
    final AppInfo appInfo;

    UninstallListener(AppListController controller, View view, AppInfo appInfo) {
        this.controller = controller;
        this.view = view;
        this.appInfo = appInfo;
    }

    @Override
    public void onSuccess(List<String> result) {
        ToastUtils.showMessage(controller.getContext(), R.string.global_delete_successful);
        controller.setItemChecked(view, appInfo, null, false);
        controller.getContext().sendBroadcast(new Intent("com.norbelor.multiaccount.APP_CHANGED_ACTION"));
    }

    @Override
    public void onFailed(List<String> result) {
        ToastUtils.showMessage(controller.getContext(), R.string.global_delete_failed);
    }

    @Override
    public void onCancel() {
    }
}
