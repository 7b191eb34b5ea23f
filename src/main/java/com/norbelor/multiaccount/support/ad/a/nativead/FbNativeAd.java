/*
 * Extends r and acts both as the ad and as its own listener. The constructor registers this object
 * for the superclass callbacks it overrides, and those callbacks are translated into calls on the
 * NativeAd listener. loadAd and view registration go to the superclass. onAdLoaded stamps
 * loadTimeMillis for isExpired, and onError destroys the ad before reporting the error. The
 * content getters read the superclass data, with the star rating rescaled to 5.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

import android.content.Context;
import android.view.View;

import com.c.a.r;
import com.norbelor.multiaccount.support.ad.cache.AdLog;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;

import java.util.List;

public class FbNativeAd extends com.c.a.r implements com.c.a.i, com.c.a.l, NativeAd {
    private AdEventListener adListener;
    private com.c.a.l impressionListener;
    private String adType = null;
    long requestTimeMillis;
    private long loadTimeMillis;
    private Context context;
    private String placementId;

    public FbNativeAd(Context context, String placementId, String adType) {
        super(context, placementId);
        this.placementId = placementId;
        this.context = context;
        this.adType = adType;
        // Calling super bypasses the setImpressionListener override below, so the superclass
        // reports impressions to this object, which then forwards them to the listener callers
        // set.
        super.setAdListener(this);
        super.setImpressionListener(this);
    }

    @Override
    public void setImpressionListener(com.c.a.l listener) {
        impressionListener = listener;
    }

    @Override
    public void loadAd() {
        super.loadAd();
        // The request time is set after the superclass call returns.
        requestTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void registerViewForInteraction(View view, List<View> views) {
        super.registerViewForInteraction(view, views);
    }

    @Override
    public void onAdClicked(com.c.a.a_2 ad) {
        if (adListener != null) {
            adListener.onAdClicked(this);
        }
    }

    @Override
    public void onAdLoaded(com.c.a.a_2 ad) {
        AdLog.debug("ad.FbNativeAd", "onAdLoaded");
        loadTimeMillis = System.currentTimeMillis();
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
    }

    @Override
    public void onError(com.c.a.a_2 ad, com.c.a.h error) {
        AdLog.debug("ad.FbNativeAd", "onAdError:" + error.getErrorMessage() + this + " errorCode:" + error.getErrorCode());
        destroy();
        if (adListener != null) {
            adListener.onError(this, error.getErrorCode(), error.getErrorMessage());
        }
    }

    @Override
    public void onLoggingImpression(com.c.a.a_2 ad) {
        AdLog.debug("ad.FbNativeAd", "onLoggingImpression:" + ((com.c.a.r)ad).getAdTitle());
        if (impressionListener != null) {
            impressionListener.onLoggingImpression(ad);
        }
    }

    /**
     * Any Throwable from the superclass destroy is swallowed, so onError still goes on to notify
     * the listener.
     */
    @Override
    public void destroy() {
        try {
            super.destroy();
        } catch (Throwable ne) {
            // ignore
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean handleDownloadByParent() {
        return true;
    }

    @Override
    public boolean isExpired() {
        // Same rule as the other ad types: a loadTimeMillis of 0 means never loaded and counts as
        // expired.
        return loadTimeMillis == 0 || (System.currentTimeMillis() - loadTimeMillis > AdSettings.getExpireTime(adType));
    }

    @Override
    public String getIconUrl() {
        return getAdIcon() != null ? getAdIcon().getUrl() : null;
    }

    @Override
    public String getCoverUrl() {
        return getAdCoverImage() != null ? getAdCoverImage().getUrl() : null;
    }

    @Override
    public String getTitle() {
        return getAdTitle();
    }

    @Override
    public String getText() {
        return getAdBody();
    }

    @Override
    public float getRate() {
        r.c starRating = getAdStarRating();
        // Divides by scale/5 to map onto a 5-point scale, e.g. value 8 on scale 10 gives 8 / 2 =
        // 4.0; returns 0 when there is no rating.
        return starRating != null ? (float) (starRating.getValue() / (starRating.getScale() / 5d)) : 0;
    }

    @Override
    public String getCallToAction() {
        return super.getAdCallToAction();
    }

    @Override
    public void unregisterViews() {
        super.unregisterView();
    }

    @Override
    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getStatOfferId() {
        // A fixed id with no offer id, the same for every ad of this class.
        return "fb";
    }

    @Override
    public String getAdType() {
        return adType;
    }

    @Override
    public boolean handleShownStatByParent() {
        return true;
    }

    public String getFbPlacementId() {
        return placementId;
    }
}
