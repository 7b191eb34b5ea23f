/*
 * Reports an image failure to the ad's load listener on the main thread when the download thread
 * cannot start.
 */
package com.norbelor.multiaccount.support.ad.loader;

class BitmapErrorTask implements Runnable{
    final HolaNativeAd owner;
    BitmapErrorTask(HolaNativeAd owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        if(owner.adListener != null){
            owner.adListener.onError(owner, "bitmap downoad or decode error");
        }
    }
}
