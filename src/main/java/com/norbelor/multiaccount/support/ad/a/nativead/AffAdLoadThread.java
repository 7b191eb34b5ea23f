/*
 * Background thread started by AffNativeAd.loadAd; it runs the blocking fetch, then clears loading
 * so that another load can begin.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

class AffAdLoadThread extends Thread {
    final AffNativeAd nativeAd;

    AffAdLoadThread(AffNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void run() {
        nativeAd.fetchAd();
        nativeAd.loading = false;
    }
}
