/*
 * Clicks the recommend-panel row of the pending package, then resets pendingView, pendingPackage
 * and pendingPosition so the action is not repeated.
 */
package com.norbelor.multiaccount.config;

class ClickPendingTask implements Runnable {

    final AppListController controller;

    ClickPendingTask(AppListController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.pendingView.performClick();
        controller.pendingView = null;
        controller.pendingPackage = null;
        controller.pendingPosition = -1;

    }
}
