/*
 * Builds the grid's full cell list off the UI thread. It asks PluginManagerClient for its
 * installed packages and keeps those that are not on the ignore list and have a launchable main
 * intent. It then appends the wall entry, pads with null cells, and posts the list to the owner's
 * handler, where ApplyScanResultTask swaps it into the grid. Any exception ends the run before
 * that post, so the grid keeps its old contents.
 */
package com.norbelor.multiaccount.config;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norbelor.multiaccount.appinfo.AppInfo;
import com.norbelor.multiaccount.support.stats.StatsReporter;
import com.norbelor.multiaccount.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

class ApkScanThread extends Thread {

    /**
     * Read back by ApplyScanResultTask to reach the controller's items list and adapter.
     */
    AppGridController owner;

    ApkScanThread(AppGridController owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            List<PackageInfo> packageInfos = com.dralerio.droidplugin.g.PluginManagerClient.getInstance().getInstalledPackages(0);
            PackageManager pm = owner.getContext().getPackageManager();
            final List<AppInfo> scanedItems = new ArrayList<AppInfo>();
            for (PackageInfo info : packageInfos) {
                if (info == null || PackageListManager.getIgnoredPackages().contains(info.packageName)) {
                    continue;
                }
                if (PackageUtils.getLaunchMainIntentForPackage(owner.getContext(), info.packageName) == null) {
                    continue;
                }
                scanedItems.add(new AppInfo(pm, info, info.applicationInfo.publicSourceDir));
            }
            if (!scanedItems.isEmpty()) {
                StatsReporter.reportStat("D0B", "" + scanedItems.size());
            }
            // The wall entry is appended even when no app passed the filters, so in the scanned
            // list it sits right after the last app.
            scanedItems.add(new AppInfo.AppWallInfo(AppInfo.AppWallInfo.TYPE_APPWALL));
            // pad with empty cells so the grid ends on full rows of three
            if (scanedItems.size() <= 5 * 3) {
                // Up to 15 filled cells are padded to 18, six full rows. For example, 7 apps plus
                // the wall make 8 cells, so 10 nulls are added.
                int padding = 6 * 3 - scanedItems.size();
                for (int i = 0; i < padding; i++) {
                    scanedItems.add(null);
                }
            } else if (scanedItems.size() % 3 == 0) {
                for (int i = 0; i < 3; i++) {
                    scanedItems.add(null);
                }
            } else {
                // Over 15 cells, the last row is completed and one more empty row is added. For
                // example, 20 cells get 1 null and then 3, giving 24, while 18 cells take the
                // branch above and become 21.
                int padding = 3 - scanedItems.size() % 3;
                for (int i = 0; i < padding; i++) {
                    scanedItems.add(null);
                }
                for (int i = 0; i < 3; i++) {
                    scanedItems.add(null);
                }
            }
            owner.handler.post(new ApplyScanResultTask(this, scanedItems));
        } catch (Throwable e) {
        }
    }

}
