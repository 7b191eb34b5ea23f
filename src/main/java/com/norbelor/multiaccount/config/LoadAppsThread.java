/*
 * Background thread started by startLoad that queries the installed apps and hands them to
 * onAppsLoaded; any throw is swallowed.
 */
package com.norbelor.multiaccount.config;

import com.norbelor.multiaccount.util.DialogUtils;

class LoadAppsThread extends Thread{
    final AppListController controller;
    LoadAppsThread(AppListController controller, String name) {
        super(name);
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            controller.onAppsLoaded(controller.queryInstalledApps());
        } catch (Throwable e) {
        } finally {
            // A finally block also runs when loading throws, so a failed load still dismisses the
            // dialog.
            DialogUtils.dismissProgressDialog(controller.progressDialog, controller.getContext());
        }
    }
}
