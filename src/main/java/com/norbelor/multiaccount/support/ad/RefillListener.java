/*
 * Listens to AdPreloader's single refill load. On success, the ad is queued after recycleBitmap,
 * preloadingAd is cleared and the next refill is requested until preloadSize is reached. On error,
 * only preloadingAd is cleared, so nothing retries until preloadIfNecessary is called again.
 */
package com.norbelor.multiaccount.support.ad;

import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;

class RefillListener implements HolaNativeAd.AdLoadListener {
    final AdPreloader owner;

    RefillListener(AdPreloader owner) {
        this.owner = owner;
    }

    @Override
    public void onError(HolaNativeAd nativeAd, String errorMsg) {
        owner.preloadingAd = null;
    }

    @Override
    public void onAdLoaded(HolaNativeAd nativeAd) {
        owner.preloadingAd.recycleBitmap();
        synchronized(owner.preloadedAds) {
            owner.preloadedAds.add(owner.preloadingAd);
        }
        // Must be cleared before preloadIfNecessary, which starts a new load only when
        // preloadingAd is null.
        owner.preloadingAd = null;
        owner.preloadIfNecessary();
    }

    @Override
    public void onAdClicked(HolaNativeAd nativeAd) {
    }
}
