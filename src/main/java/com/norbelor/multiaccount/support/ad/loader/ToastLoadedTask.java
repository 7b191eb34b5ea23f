/*
 * Shows a short debug toast naming the loaded source key and slot; it is posted to the main
 * handler only in debug mode.
 */
package com.norbelor.multiaccount.support.ad.loader;

import android.widget.Toast;

class ToastLoadedTask implements Runnable{
    final HolaNativeAd owner;
    ToastLoadedTask(HolaNativeAd owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        Toast.makeText(owner.context, "onAdLoaded:" + owner.sourceKey + " place:" + owner.placement, Toast.LENGTH_SHORT).show();
    }
}
