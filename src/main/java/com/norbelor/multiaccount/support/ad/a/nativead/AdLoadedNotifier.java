/*
 * Runnable posted by AffNativeAd.notifyLoaded so that the listener's onAdLoaded callback runs on
 * the main thread.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

class AdLoadedNotifier implements Runnable {
    final AffNativeAd nativeAd;

    AdLoadedNotifier(AffNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void run() {
        nativeAd.adListener.onAdLoaded(nativeAd);
    }
}
