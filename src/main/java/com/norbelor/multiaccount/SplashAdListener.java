/*
 * Listener for the splash native ad that does nothing when the ad loads or fails and acts only on
 * a click.
 */
package com.norbelor.multiaccount;

import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;
import com.norbelor.multiaccount.support.stats.StatsReporter;

class SplashAdListener implements HolaNativeAd.AdLoadListener {
    final SplashActivity activity;

    SplashAdListener(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    public void onAdLoaded(HolaNativeAd ad) {
    }

    public void onError(HolaNativeAd ad, String errorMsg) {
    }

    public void onAdClicked(HolaNativeAd ad) {
        StatsReporter.reportUsage("D0E");
        // After the click is reported, this flag is set on the splash activity.
        this.activity.finishOnResume = true;
    }
}
