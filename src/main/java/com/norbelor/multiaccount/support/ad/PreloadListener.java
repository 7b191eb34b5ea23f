/*
 * Wraps the caller's listener for an ad loaded directly. Each callback is forwarded when a
 * delegate exists. After the load succeeds or fails, the owning AdPreloader is asked to refill its
 * queue, so a cache miss also fills the cache for the next request; clicks are only forwarded.
 */
package com.norbelor.multiaccount.support.ad;

import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;

class PreloadListener implements HolaNativeAd.AdLoadListener {
    final AdPreloader owner;
    final HolaNativeAd.AdLoadListener delegate;

    PreloadListener(AdPreloader owner, HolaNativeAd.AdLoadListener delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public void onError(HolaNativeAd nativeAd, String errorMsg) {
        if(delegate != null) {
            delegate.onError(nativeAd, errorMsg);
        }

        owner.preloadIfNecessary();
    }

    @Override
    public void onAdLoaded(HolaNativeAd nativeAd) {
        if(delegate != null) {
            delegate.onAdLoaded(nativeAd);
        }

        owner.preloadIfNecessary();
    }

    @Override
    public void onAdClicked(HolaNativeAd nativeAd) {
        if(delegate != null) {
            delegate.onAdClicked(nativeAd);
        }
    }
}
