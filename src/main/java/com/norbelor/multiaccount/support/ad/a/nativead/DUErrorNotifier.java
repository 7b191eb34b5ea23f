/*
 * Runnable that DUNativeAd.handleAdError posts to the main thread; it checks for a listener when
 * it runs and passes on the error's code and text.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

class DUErrorNotifier implements Runnable {
    final DUNativeAd nativeAd;
    final com.b.a.a_2 error;

    DUErrorNotifier(DUNativeAd nativeAd, com.b.a.a_2 error) {
        this.nativeAd = nativeAd;
        this.error = error;
    }

    @Override
    public void run() {
        if (nativeAd.adListener != null) {
            nativeAd.adListener.onError(nativeAd, error.getErrorCode(), "error code is " + error.toString());
        }
    }
}
