/*
 * Decides on the main thread whether a finished image download counts as a load or as an error.
 */
package com.norbelor.multiaccount.support.ad.loader;

import android.text.TextUtils;

import com.norbelor.multiaccount.support.ad.cache.AdLog;
import com.norbelor.multiaccount.support.ad.cache.AdUtils;

class BitmapResultTask implements Runnable{
    final BitmapLoadThread owner;
    BitmapResultTask(BitmapLoadThread owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        if(owner.owner.adListener != null){
            // Fails when any requested image with a non-empty URL still lacks a valid bitmap; an
            // empty URL counts as satisfied. Without an adListener nothing is reported, not even
            // the debug toast.
            if((owner.owner.coverPreload && !TextUtils.isEmpty(owner.owner.getCoverUrl()) && !AdUtils.isValidBitmap(owner.owner.cover))
                    ||(owner.owner.iconPreload && !TextUtils.isEmpty(owner.owner.getIconUrl()) && !AdUtils.isValidBitmap(owner.owner.icon))){ // 有一个图的条件不满足就要报加载错
                AdLog.debug("ad.HolaNativeAd", "load error for bitmap cover:" + String.valueOf(owner.owner.cover) + " icon:" + String.valueOf(owner.owner.icon));
                owner.owner.adListener.onError(owner.owner, "bitmap download or decode error");
            }else{
                owner.owner.dispatchLoaded();
            }
        }
    }
}
