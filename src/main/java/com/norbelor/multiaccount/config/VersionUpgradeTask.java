/*
 * Posted by onCreate to run on the handler. It preloads the wall and, after an upgrade, stores the
 * new version code and resets the ad config timestamp.
 */
package com.norbelor.multiaccount.config;

import com.norbelor.multiaccount.support.ad.AdConfigManager;
import com.norbelor.multiaccount.util.PrefUtils;

class VersionUpgradeTask implements Runnable {

    AppGridController owner;
    boolean upgrading;
    int versionCode;

    VersionUpgradeTask(AppGridController owner, boolean upgrading, int versionCode) {
        this.owner = owner;
        this.upgrading = upgrading;
        this.versionCode = versionCode;
    }

    @Override
    public void run() {
        owner.wallHelper.preloadWall();
        if (upgrading) {
            // Storing the code here makes the next start see no change, so the upgrade path runs
            // once per version.
            PrefUtils.setIntPref(owner.activity, "pref_last_version_code", versionCode);
            AdConfigManager.getInstance(owner.activity).resetTimestampWhenUpgrade(owner.activity);
        }
    }

}
