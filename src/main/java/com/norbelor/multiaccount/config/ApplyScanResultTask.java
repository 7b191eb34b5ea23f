/*
 * Runs on the controller's handler and replaces the grid's contents with a finished scan. It
 * clears and refills the shared list in place so the adapter sees the change, and it stops the D0G
 * timer.
 */
package com.norbelor.multiaccount.config;

import java.util.List;

import com.norbelor.multiaccount.support.stats.StatsReporter;

class ApplyScanResultTask implements Runnable {

    List scanedItems;
    ApkScanThread scanTask;

    ApplyScanResultTask(ApkScanThread scanTask, List scaned) {
        this.scanTask = scanTask;
        this.scanedItems = scaned;
    }

    @Override
    public void run() {
        StatsReporter.reportTimerEnd("D0G");
        scanTask.owner.items.clear();
        scanTask.owner.items.addAll(scanedItems);
        scanTask.owner.adapter.notifyDataSetChanged();
    }
}
