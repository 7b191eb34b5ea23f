/*
 * Turns a pending source key into a concrete native ad for an ad slot. The placement is looked up
 * from the access config using both keys, and an empty placement yields null without trying
 * anything. A registered custom factory gets the first chance. Otherwise the key is matched
 * case-insensitively against fb, gg, an, so and du, and any other key yields null.
 */
package com.norbelor.multiaccount.support.ad.loader;

import android.content.Context;
import android.text.TextUtils;

import com.c.a.ab;
import com.norbelor.multiaccount.support.ad.a.nativead.AffNativeAd;
import com.norbelor.multiaccount.support.ad.a.nativead.DUNativeAd;
import com.norbelor.multiaccount.support.ad.a.nativead.FbNativeAd;
import com.norbelor.multiaccount.support.ad.a.nativead.GGNativeAd;
import com.norbelor.multiaccount.support.ad.a.nativead.NativeAd;
import com.norbelor.multiaccount.support.ad.a.nativead.SponsoredAd;

/**
 * 广告创建工厂： 针对 pendingKey 创建具体的原生广告
 */
class AdFactory {

    /**
     * Static and shared by every caller; it is set through AdSettings.setCustomAdAccessFactory.
     */
    private static AdInstanceFactory customFactory = null;

    static NativeAd createAd(Context context, String pendingKey, String adKey) {
        Context app = context.getApplicationContext();
        NativeAd nativeAd = null;
        String placement = AdSettings.getAccessConfig().getPlacement(pendingKey, adKey); // pendingKey 和adKey 都可能需要对应 placementId
        if (!TextUtils.isEmpty(placement)) {
            if (customFactory != null) {
                NativeAd customAd = customFactory.newInstance(pendingKey, adKey, placement);
                if (customAd != null) {
                    // A null from the custom factory falls through to the built-in source keys.
                    return customAd;
                }
            }
            // 获取对应的统计参数
            String statViewId = AdSettings.getAccessConfig().getStatViewId(adKey);
            if (!TextUtils.isEmpty(placement)) {
                if ("fb".equalsIgnoreCase(pendingKey)) {
                    nativeAd = new FbNativeAd(app, placement, pendingKey);
                } else if ("gg".equalsIgnoreCase(pendingKey)) {
                    nativeAd = new GGNativeAd(app, adKey, placement, statViewId, pendingKey);
                } else if ("an".equalsIgnoreCase(pendingKey)) {
                    // The an source, like so below, receives the slot key rather than the
                    // looked-up placement.
                    nativeAd = new AffNativeAd(app, adKey, pendingKey);
                } else if ("so".equalsIgnoreCase(pendingKey)) {
                    nativeAd = new SponsoredAd(app, adKey, pendingKey);
                } else if ("du".equalsIgnoreCase(pendingKey)) {
                    nativeAd = new DUNativeAd(app, adKey, placement, pendingKey);
                }
            }
        }

        return nativeAd;
    }

    static void setCustomFactory(AdInstanceFactory factory) {
        customFactory = factory;
    }

    public static ab createFbAdsManager(Context app, String adKey, int numAdsToRequest) {
        // Uses the placement configured for the fb source and this slot.
        return new ab(app.getApplicationContext(), AdSettings.getAccessConfig().getPlacement("fb", adKey),
                numAdsToRequest);
    }

}
