/*
 * Wraps the SDK's native ad client behind the NativeAd interface. The constructor creates and
 * initializes the client; a failure leaves it null, which makes isValid false and loadAd do
 * nothing. loadAd attaches AppInstallAdListener and GGAdListener, which fill this object's fields
 * and end the load through notifyLoaded or notifyError, and only the first of these reaches the
 * AdEventListener. The ad's view is wrapped around the host's content view by wrapperContentView
 * and removed by releaseAdView, which puts the content view back. The first view registration
 * sends a single shown statistic.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ggsdk.android.ads.nativead.AppInstallAd;
import com.ggsdk.android.ads.nativead.ContentAd;
import com.ggsdk.android.ads.nativead.NativeAdClient;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;
import com.norbelor.multiaccount.support.ad.cache.AdLog;
import com.norbelor.multiaccount.support.ad.cache.AdStatHelper;
import com.norbelor.multiaccount.support.ad.gg.nativead.GgNativeAdFactory;

import java.util.List;

public class GGNativeAd implements NativeAd {

    public static final boolean IS_ENABLE = true;
    static final String TAG = "ad.GGNativeAd";

    /**
     * Set by the first reportShown, so the shown statistic is sent at most once per instance,
     * whichever register method runs first.
     */
    private boolean shownReported;
    CharSequence title;
    CharSequence body;
    CharSequence callToAction;
    float starRating;
    CharSequence store;
    CharSequence price;

    /**
     * Time of the latest notifyLoaded call. It stays 0 until then, and isExpired treats 0 as
     * expired.
     */
    private long loadTimeMillis;
    /**
     * Set by whichever notify call comes first; later results are dropped, so the listener hears
     * one load result per instance.
     */
    private boolean loadFinished = false;
    private ViewGroup adView;
    private ContentAd contentAd;

    AppInstallAd appInstallAd;
    NativeAdClient.Image image;
    NativeAdClient.Image icon;
    private NativeAdClient.Image logo;
    private CharSequence advertiser;
    private NativeAdClient ggNativeAd;
    String adSlot = null;
    private String statSlot = null;
    private String adType = null;
    AdEventListener adListener;

    public GGNativeAd(Context context, String slot, String adId, String statAdSlot, String adType) {
        this.adType = adType;
        this.adSlot = slot;
        this.statSlot = statAdSlot;

        try {
            ggNativeAd = GgNativeAdFactory.getNativeAdInstance(context);
            if (ggNativeAd != null) {
                ggNativeAd.init(context, adId);
                ggNativeAd.setImageOrientation(2);
            }
        } catch (Throwable t) {
            AdLog.errorWithCause(TAG, "init ggNativeAd error:", t);
            ggNativeAd = null;
        }
        AdLog.debug(TAG, "init ggNativeAd:" + isValid());
    }

    @Override
    public String getIconUrl() {
        // Falls back to the logo when no icon was loaded, and returns null when the chosen image
        // or its URI is missing.
        final NativeAdClient.Image image = null == this.icon ? logo : this.icon;
        return null == image || null == image.getUri() ? null : image.getUri().toString();
    }

    @Override
    public String getCoverUrl() {
        return null == getImage() || null == getImage().getUri() ? null
                : getImage().getUri().toString();
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public CharSequence getText() {
        return body;
    }

    @Override
    public float getRate() {
        return starRating;
    }

    @Override
    public CharSequence getCallToAction() {
        return callToAction;
    }

    @Override
    public void loadAd() {
        if (isValid()) {
            ggNativeAd.setAppInstallAdEnable(new AppInstallAdListener(this));
            ggNativeAd.setAdListener(new GGAdListener(this));
            ggNativeAd.loadAd();
        }
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        // Only the shown statistic is sent here; the views are not handed to the SDK, which
        // registerView does.
        reportShown();
    }

    @Override
    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void unregisterViews() {
        releaseAdView();
    }

    /**
     * Counts as wide when there is no image or drawable, or a non-positive size, and otherwise
     * when width exceeds height. For example, 1200x628 is wide, while 600x600 and 400x800 are not.
     */
    public boolean isWideImage() {
        final NativeAdClient.Image image = getImage();
        return null == image || null == image.getDrawable() || image.getDrawable().getIntrinsicHeight() <= 0
                || image.getDrawable().getIntrinsicWidth() <= 0
                || image.getDrawable().getIntrinsicWidth() > image.getDrawable().getIntrinsicHeight();
    }

    @Override
    public void destroy() {
        unregisterViews();
    }

    private void reportShown() {
        if (!shownReported) {
            shownReported = true;
            AdStatHelper.statShown(statSlot, getStatOfferId());
        }
    }

    @Override
    public String getStatOfferId() {
        return "gg";
    }

    @Override
    public String getAdType() {
        return adType;
    }

    @Override
    public boolean isValid() {
        return ggNativeAd != null;
    }

    @Override
    public boolean handleShownStatByParent() {
        return false;
    }

    @Override
    public boolean handleDownloadByParent() {
        return false;
    }

    public NativeAdClient.Image getIcon() {
        return icon;
    }

    public CharSequence getStore() {
        return store;
    }

    public CharSequence getPrice() {
        return price;
    }

    public float getStarRating() {
        return starRating;
    }

    public NativeAdClient.Image getImage() {
        return image;
    }

    public NativeAdClient.Image getLogo() {
        return logo;
    }

    public CharSequence getAdvertiser() {
        return advertiser;
    }

    final void notifyLoaded() {
        // The load time is refreshed on every call, even after the first, so isExpired measures
        // from the latest one. The ad view is fetched before the listener hears of the load.
        loadTimeMillis = System.currentTimeMillis();
        if (!loadFinished) {
            getAdView();
            loadFinished = true;
            if (adListener != null) {
                adListener.onAdLoaded(GGNativeAd.this);
            }
        }
    }

    void notifyError(int errorCode) {
        if (!loadFinished) {
            loadFinished = true;
            if (adListener != null) {
                adListener.onError(GGNativeAd.this, errorCode, "gg errorcode:" + errorCode);
            }
        }
    }

    public boolean isContentType() {
        return contentAd != null;
    }

    @Override
    public boolean isExpired() {
        // Both sides are in milliseconds. With an expiry of 300000 and a load 400000 ms ago,
        // 400000 > 300000, so the ad is expired.
        return loadTimeMillis == 0 || System.currentTimeMillis() - loadTimeMillis > AdSettings.getExpireTime(adType);
    }

    public ViewGroup getAdView() {
        // The view is fetched once and cached until releaseAdView clears it.
        if (null == adView) {
            if (appInstallAd != null) {
                adView = appInstallAd.getAdView();
            }
            if (contentAd != null) {
                adView = appInstallAd.getAdView();
            }
        }
        return adView;
    }

    /**
     * Registers the holder with whichever loaded ad is present, then sends the shown statistic, at
     * most once per instance.
     */
    public void registerView(NativeAdClient.AdViewHolder view) {
        if (appInstallAd != null) {
            appInstallAd.registerView(view);
        }
        if (contentAd != null) {
            contentAd.registerView(view);
        }
        reportShown();
    }

    public void wrapperContentView(View view) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Keeps the content view's current width and height, or WRAP_CONTENT for both when it has
        // no layout params.
        wrapperContentView(view, null == params ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width,
                null == params ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
    }

    // Puts the ad view in the content view's place and adds the content view into it.
    public void wrapperContentView(View view, int width, int height) {
        // Before a load completes there may be no ad view yet, and then nothing is wrapped.
        getAdView();
        if (null == adView || null == view) {
            return;
        }

        // The ad view is already in use: release it and fetch it again.
        if (null != adView.getParent() || adView.getChildCount() > 0) {
            releaseAdView();
            getAdView();
        }

        if (null == adView || null == view) {
            return;
        }

        // A content view with no parent is only added into the ad view, and the ad view itself is
        // attached nowhere.
        final ViewGroup oldParent = (ViewGroup) view.getParent();
        if (null != oldParent) {
            if (null != view.getLayoutParams()) {
                // The ad view takes the content view's layout params so it is laid out as the
                // content view was.
                adView.setLayoutParams(view.getLayoutParams());
            }
            oldParent.removeView(view);
            // The ad view is appended at the end of the old parent, not at the content view's
            // former index.
            oldParent.addView(adView);
        }
        // The content view is added with the given width and height, not with its old params.
        adView.addView(view, width, height);
    }

    /**
     * Detaches the wrapper and drops the cached reference, so the next getAdView fetches the view
     * from the loaded ad again.
     */
    private void releaseAdView() {
        if (null != adView) {
            detachChild(adView);
            adView = null;
        }
    }

    // Removes the wrapper and puts its first child back into the wrapper's parent.
    private void detachChild(ViewGroup view) {
        final ViewGroup parent = (ViewGroup) view.getParent();
        // Only the first child is restored; any other children stay in the detached wrapper.
        final View child = view.getChildAt(0);
        if (null != child) {
            view.removeView(child);
            if (null != view.getLayoutParams()) {
                // The child takes the wrapper's layout params, reversing the swap done in
                // wrapperContentView.
                child.setLayoutParams(view.getLayoutParams());
            }
        }
        if (null != parent) {
            parent.removeView(view);
            if (null != child) {
                parent.addView(child);
            }
        }
    }
}
