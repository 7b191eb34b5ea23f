/*
 * Posted from onServiceConnected so that startLoad runs on the controller's handler thread.
 */
package com.norbelor.multiaccount.config;

class OnConnectedTask implements Runnable{
    final AppListController controller;

    OnConnectedTask(AppListController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.startLoad();
    }
}
