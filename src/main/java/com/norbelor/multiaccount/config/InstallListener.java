/*
 * Callback for an install started from AppListController.onClick, holding the tapped row and its
 * app. Success and failure are posted to the controller's handler as tasks. Cancel instead
 * dismisses the progress dialog immediately, on whatever thread calls it.
 */
package com.norbelor.multiaccount.config;

import android.view.View;

import com.norbelor.multiaccount.appinfo.AppInfo;
import com.norbelor.multiaccount.util.DialogUtils;

import java.util.List;

class InstallListener implements AppActions.OperationCallback{
    final AppListController controller;
    final View view;
    final AppInfo appInfo;
    InstallListener(AppListController controller, View view, AppInfo appInfo) {
        this.controller = controller;
        this.view = view;
        this.appInfo = appInfo;
    }

    @Override
    public void onSuccess(final List<String> result) {
        controller.handler.post(new InstallSuccessTask(this, result));
    }

    @Override
    public void onFailed(final List<String> result) {
        controller.handler.post(new InstallFailTask(this, result));
    }

    @Override
    public void onCancel() {
        DialogUtils.dismissProgressDialog(controller.progressDialog, controller.getContext());
    }
}
