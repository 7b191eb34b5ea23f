package com.ggsdk.android.ads.nativead;

/**
 * Stand-in for the GG native ad SDK (no registry serves it): a content ad.
 */
public interface ContentAd {
    void registerView(NativeAdClient.AdViewHolder holder);
}
