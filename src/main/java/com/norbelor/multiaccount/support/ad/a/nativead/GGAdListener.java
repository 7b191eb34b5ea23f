/*
 * Forwards the SDK's ad lifecycle callbacks to a GGNativeAd, logging each one and passing it to
 * the base listener. A load failure ends the owner's load with the SDK error code, and opening the
 * ad is reported to the owner's listener as a click. The loaded callback here does not finish the
 * load; AppInstallAdListener does that.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

import com.ggsdk.android.ads.nativead.AdListener;
import com.norbelor.multiaccount.support.ad.cache.AdLog;

class GGAdListener extends AdListener {
    final GGNativeAd owner;

    GGAdListener(GGNativeAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {
        AdLog.debug(GGNativeAd.TAG, "adListener: onAdClosed");
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        AdLog.debug(GGNativeAd.TAG, "adListener: onAdFailledToLoad. ErrorCode:" + errorCode);
        super.onAdFailedToLoad(errorCode);
        owner.notifyError(errorCode);
    }

    @Override
    public void onAdLeftApplication() {
        AdLog.debug(GGNativeAd.TAG, "adListener: onAdLeftApplication.");
        super.onAdLeftApplication();
    }

    @Override
    public void onAdLoaded() {
        AdLog.debug(GGNativeAd.TAG, "adListener: onAdLoaded.");
        super.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        AdLog.debug(GGNativeAd.TAG, "adListener: onAdOpened.");
        super.onAdOpened();
        if (null != owner.adListener) {
            owner.adListener.onAdClicked(owner);
        }
    }
}
