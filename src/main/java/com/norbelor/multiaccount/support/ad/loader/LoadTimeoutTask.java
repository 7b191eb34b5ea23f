/*
 * Fires after the load timeout and, unless loading has finished, treats the current source as
 * failed with AD_LOAD_TIMEOUT, advancing the waterfall.
 */
package com.norbelor.multiaccount.support.ad.loader;

class LoadTimeoutTask implements Runnable {
    final HolaNativeAd owner;
    LoadTimeoutTask(HolaNativeAd owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        if(!owner.loadFinished){
            owner.nativeAdListener.onError(owner.nativeAd, HolaNativeAd.AD_LOAD_TIMEOUT, "HolaNativeAd load timeout");
        }
    }
}
