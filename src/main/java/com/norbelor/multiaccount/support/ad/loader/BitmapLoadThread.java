/*
 * Downloads and decodes the requested cover and icon images off the main thread, then posts the
 * outcome back through the owner's main-thread handler.
 */
package com.norbelor.multiaccount.support.ad.loader;

import android.text.TextUtils;

import com.norbelor.multiaccount.support.ad.cache.AdLog;

import java.util.concurrent.atomic.AtomicInteger;

class BitmapLoadThread extends Thread{
    final HolaNativeAd owner;
    BitmapLoadThread(HolaNativeAd owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        AtomicInteger containsDownload = new AtomicInteger(0);
        if(owner.coverPreload && !TextUtils.isEmpty(owner.getCoverUrl())){
            AdLog.debug("ad.HolaNativeAd", "download or decode cover now");
            // Each image goes through the optional processor only when decoding produced a bitmap;
            // cover processing passes false, icon processing true.
            owner.cover = owner.downloadBitmap(owner.getCoverUrl(), containsDownload);
            if(owner.imageProcessor != null && owner.cover != null){
                owner.cover = owner.imageProcessor.getBitmap(owner.cover, false);
            }
        }

        if(owner.iconPreload && !TextUtils.isEmpty(owner.getIconUrl())){
            AdLog.debug("ad.HolaNativeAd", "download or decode image now");
            owner.icon = owner.downloadBitmap(owner.getIconUrl(), containsDownload);
            if(owner.icon != null && owner.imageProcessor != null){
                owner.icon = owner.imageProcessor.getBitmap(owner.icon, true);
            }
        }

        if(owner.loadCallback != null){
            // The finish callback runs here on the download thread, before the result is posted,
            // and is cleared so it runs at most once per load.
            owner.loadCallback.run();
            owner.loadCallback = null;
        }
        owner.handler.post(new BitmapResultTask(BitmapLoadThread.this));
    }
}
