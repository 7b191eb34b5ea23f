/*
 * Runnable that sends an AffNativeAd impression URL without reading the body; on failure it clears
 * impSending so that a later registerViewForInteraction can retry, within the limit set by
 * impSendCount.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

import com.norbelor.multiaccount.support.ad.cache.AdLog;

class ImpUrlSender implements Runnable {
    final AffNativeAd nativeAd;
    final String url;

    ImpUrlSender(AffNativeAd nativeAd, String url) {
        this.nativeAd = nativeAd;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            nativeAd.request(url, false);
        } catch (Exception e) {
            AdLog.errorWithCause("ad.AffNativeAd", "send imp url error", e);
            nativeAd.impSending = false; // maybe retry
        }
    }
}
