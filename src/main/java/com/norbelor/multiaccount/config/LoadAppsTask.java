/*
 * Posted on service connection to start a new grid scan from the controller's handler thread.
 */
package com.norbelor.multiaccount.config;

class LoadAppsTask implements Runnable {

    AppGridController owner;

    LoadAppsTask(AppGridController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.startApkScan();
    }
}
