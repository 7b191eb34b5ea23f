/*
 * Runnable that AffNativeAd.notifyError posts to the main-looper handler; it hands the stored
 * message to the ad's listener with the generic unknown-error code.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;

class AdErrorNotifier implements Runnable {
    final AffNativeAd nativeAd;
    final String msg;

    AdErrorNotifier(AffNativeAd nativeAd, String msg) {
        this.nativeAd = nativeAd;
        this.msg = msg;
    }

    @Override
    public void run() {
        nativeAd.adListener.onError(nativeAd, HolaNativeAd.AD_LOAD_ERROR_UNKNOWN, msg);
    }
}
