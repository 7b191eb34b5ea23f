/*
 * Callback given to the e_2 object by DUNativeAd; it forwards loads and errors to DUNativeAd's
 * handlers and passes clicks straight to the outer listener.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

import com.b.a.c_2;
import com.b.a.e_2;

class DUAdListener implements c_2 {
    final DUNativeAd nativeAd;

    DUAdListener(DUNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void onError(e_2 ad, com.b.a.a_2 err) {
        nativeAd.handleAdError(err);
    }

    @Override
    public void onClick(e_2 ad) {
        // ad clicked
        if (nativeAd.adListener != null) {
            nativeAd.adListener.onAdClicked(nativeAd);
        }
    }

    @Override
    public void onAdLoaded(e_2 ad) {
        nativeAd.handleAdLoaded(ad);
        // Runs after handleAdLoaded has stamped the load time and posted the loaded notice.
        nativeAd.nativeAd.fill();
    }
}
