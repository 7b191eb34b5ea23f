/*
 * Receives callbacks from whichever source ad is being tried and turns them into one outcome for
 * the owning HolaNativeAd. An error from the current source cancels its timeout and starts the
 * next valid source. When no source is left, it marks loading finished and reports the error. A
 * success from the current source finishes loading and clears the remaining keys. The load
 * callbacks are synchronized on this listener, so an error and a success cannot interleave.
 */
package com.norbelor.multiaccount.support.ad.loader;

import com.norbelor.multiaccount.support.ad.cache.AdLog;
import com.norbelor.multiaccount.support.ad.cache.AdStatHelper;
import com.norbelor.multiaccount.support.ad.a.nativead.NativeAd;

// 加载广告 监听 完成的回调
class NativeAdListenerImpl implements NativeAd.AdEventListener{
    final HolaNativeAd owner;
    NativeAdListenerImpl(HolaNativeAd owner) {
        this.owner = owner;
    }

    @Override
    public synchronized void onError(NativeAd failedAd, int errorCode, String errorMessage) {
        AdLog.debug("ad.HolaNativeAd", "load error:" + owner.sourceKey + String.valueOf(owner.nativeAd) + " message:" + errorMessage);
        if(failedAd != null){ // stat load failure
            AdStatHelper.statError(owner.statViewId, failedAd.getStatOfferId(), errorCode);
        }

        // Only the ad currently tried may advance the waterfall; late errors from earlier sources
        // are ignored and leave the current attempt's timeout in place.
        if(!owner.loadFinished && failedAd == owner.nativeAd){
            owner.handler.removeCallbacks(owner.timeoutRunnable);
            // When destroyed, the timeout is still cancelled, but nothing is reported and
            // loadFinished stays false.
            if(!owner.destroyed){
                if(owner.nativeAd != null){
                    NativeAd nextAd = owner.pickNextNativeAd();
                    if(nextAd != null){
                        owner.loadNativeAd(nextAd);
                        return;
                    }
                }

                owner.loadFinished = true;
                if(owner.adListener != null){
                    owner.adListener.onError(owner, errorMessage);
                }
            }
        }
    }

    @Override
    public synchronized void onAdLoaded(final NativeAd loadedAd) {
        AdLog.debug("ad.HolaNativeAd", "onAdLoaded:" + owner.sourceKey + String.valueOf(owner.nativeAd) + " left pending list:" + owner.pendingKeys.toString());
        // Successes from earlier sources, duplicate callbacks and results arriving after destroy
        // are ignored.
        if(!owner.loadFinished && loadedAd == owner.nativeAd && !owner.destroyed){
            owner.handler.removeCallbacks(owner.timeoutRunnable); // 清除定时回调
            owner.loadFinished = true;
            owner.loadedTimestamp = System.currentTimeMillis();
            owner.pendingKeys.clear(); // 完成加载的清空异步ad 列表
            owner.finishLoading();
        }
    }

    @Override
    public void onAdClicked(NativeAd ad) {
        // Clicks are not gated on load state: the stat comes first, then the load listener, then
        // the extra click runnable.
        AdStatHelper.statClick(owner.statViewId, ad.getStatOfferId(), ad.getTitle(), ad.getIconUrl());

        if(owner.adListener != null){
            owner.adListener.onAdClicked(owner);
        }

        if(owner.onAdClickRunnable != null){
            owner.onAdClickRunnable.run();
        }
    }
}
