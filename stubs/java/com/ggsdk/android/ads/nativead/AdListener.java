package com.ggsdk.android.ads.nativead;

/**
 * Stand-in for the GG native ad SDK (no registry serves it): ad events, each ignored unless
 * overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
