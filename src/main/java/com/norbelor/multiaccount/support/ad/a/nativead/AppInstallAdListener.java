/*
 * Copies the fields of a loaded app-install ad into its owning GGNativeAd, then ends that owner's
 * load as loaded or as invalid. GGNativeAd.loadAd registers it. It writes the owner's
 * package-private fields directly and reports the outcome through the owner's notify methods,
 * which pass on only the first result.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

import com.ggsdk.android.ads.nativead.AppInstallAd;
import com.ggsdk.android.ads.nativead.NativeAdClient;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;
import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;
import com.norbelor.multiaccount.support.ad.cache.AdLog;

import java.util.List;

class AppInstallAdListener implements AppInstallAd.OnAppInstallAdLoadedListener {
    final GGNativeAd owner;

    AppInstallAdListener(GGNativeAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAppInstallAdLoaded(AppInstallAd appInstallAd) {
        AdLog.debug(GGNativeAd.TAG, "onAppInstallAdLoaded");
        owner.appInstallAd = appInstallAd;

        owner.title = appInstallAd.getHeadline();
        owner.body = appInstallAd.getBody();
        List<NativeAdClient.Image> nativeAdImages = appInstallAd.getImages();
        // Only the first image is kept. With a null or empty list the owner's image is left as it
        // was, so on a first load it stays null and isWideImage treats it as wide.
        if (null != nativeAdImages && nativeAdImages.size() > 0) {
            owner.image = nativeAdImages.get(0);
        }
        owner.icon = appInstallAd.getIcon();
        owner.callToAction = appInstallAd.getCallToAction();
        owner.store = appInstallAd.getStore();
        owner.price = appInstallAd.getPrice();

        if (appInstallAd.getStarRating() != null) {
            // A missing rating becomes 0 rather than leaving the previous value in place.
            owner.starRating = appInstallAd.getStarRating().floatValue();
        } else {
            owner.starRating = 0f;
        }
        // Vertical images are rejected unless the slot allows them.
        if (!owner.isWideImage() && !AdSettings.getAccessConfig().supportVerticalGGImage(owner.adSlot)) {
            owner.notifyError(HolaNativeAd.AD_RESULT_INVALID);
        } else {
            owner.notifyLoaded();
        }
    }
}
