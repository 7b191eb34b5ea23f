/*
 * Swaps the package sets and dependency map held in PackageListManager's static fields for freshly
 * fetched ones; the fetcher posts it to a main-looper handler so the swap happens on that thread.
 */
package com.norbelor.multiaccount.config;

import java.util.Map;
import java.util.Set;

class ConfigApplyTask implements Runnable {
    final RemoteConfigFetcher fetcher;
    final Set whiteList;
    final Set blackList;
    final Map dependencies;

    ConfigApplyTask(RemoteConfigFetcher remoteConfigFetcher, Set whiteSet, Set blackSet, Map dependencyMap) {
        super();
        fetcher = remoteConfigFetcher;
        whiteList = whiteSet;
        blackList = blackSet;
        dependencies = dependencyMap;
    }

    @Override
    public void run() {
        PackageListManager.recommendPackages = whiteList;
        PackageListManager.forbiddenPackages = blackList;
        PackageListManager.dependencyMap = dependencies;
    }
}
