package com.ggsdk.android.ads.nativead;

import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the GG native ad SDK (no registry serves it): an app-install ad.
 */
public interface AppInstallAd {

    CharSequence getHeadline();

    CharSequence getBody();

    CharSequence getCallToAction();

    CharSequence getStore();

    CharSequence getPrice();

    List<NativeAdClient.Image> getImages();

    NativeAdClient.Image getIcon();

    Double getStarRating();

    ViewGroup getAdView();

    void registerView(NativeAdClient.AdViewHolder holder);

    interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(AppInstallAd ad);
    }
}
