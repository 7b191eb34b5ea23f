/*
 * Posted by DUNativeAd.handleAdLoaded; it tells the listener on the main thread if one is set when
 * it runs.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

class DULoadedNotifier implements Runnable {
    final DUNativeAd nativeAd;

    DULoadedNotifier(DUNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void run() {
        if (nativeAd.adListener != null) {
            nativeAd.adListener.onAdLoaded(nativeAd);
        }
    }
}
