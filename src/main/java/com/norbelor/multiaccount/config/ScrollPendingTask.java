/*
 * Smoothly scrolls the list to the pending row of the other apps and resets pendingPosition.
 */
package com.norbelor.multiaccount.config;

class ScrollPendingTask implements Runnable {

    final AppListController controller;

    ScrollPendingTask(AppListController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // +1 skips the list header; clamped to the last position
        controller.listView.smoothScrollToPosition(Math.min(controller.listView.getCount() - 1, controller.pendingPosition + 1));
        // pendingPackage stays set here, so AppAdapter.getView can still click the row once it is
        // bound.
        controller.pendingPosition = -1;

    }
}
