/*
 * Posted to the main looper by popupPreloadAd: calls popupForPreloadFactory on the handed-out ad,
 * then asks the preloader to refill the slot that ad left.
 */
package com.norbelor.multiaccount.support.ad;

import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;

class PreloadTask implements Runnable {
    final AdPreloader owner;
    final HolaNativeAd ad;

    PreloadTask(AdPreloader owner, HolaNativeAd ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void run() {
        ad.popupForPreloadFactory();
        owner.preloadIfNecessary();
    }
}
