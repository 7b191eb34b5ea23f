package com.adsdk.core.nativead.api;

import com.ggsdk.android.ads.nativead.NativeAdClient;

/**
 * Stand-in for the GG native ad SDK (no registry serves it): the type its downloaded implementation
 * is loaded as.
 */
public interface INativeAd extends NativeAdClient {
}
