/*
 * Defines the contract that ad sources implement. It covers accessors for display text, image
 * URLs, rating and statistics identity, and a loadAd request whose result arrives through
 * AdEventListener. It also covers view registration and release, and checks for expiry and
 * validity.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

import android.view.View;

import java.util.List;

public interface NativeAd {

    public String getIconUrl();

    public String getCoverUrl();

    public CharSequence getTitle();

    public CharSequence getText();

    public float getRate();

    public CharSequence getCallToAction();

    public String getStatOfferId();

    public String getAdType();

    public boolean handleShownStatByParent();

    public boolean handleDownloadByParent();

    public void loadAd();

    public void registerViewForInteraction(View view, List<View> clickViews);

    public void unregisterViews();

    public boolean isExpired();

    public boolean isValid();

    public void setAdListener(AdEventListener listener);

    public void destroy();

    /**
     * Callback target set through setAdListener. Load results and clicks are reported together
     * with the ad they came from.
     */
    public static interface AdEventListener {
        public void onAdLoaded(NativeAd ad);

        public void onError(NativeAd ad, int errorCode, String errorMsg);

        public void onAdClicked(NativeAd ad);
    }
}
