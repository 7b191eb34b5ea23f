/*
 * Serves a self-hosted native ad whose availability, request URL and display key come from a
 * priority ad config store. Validity and expiry both follow the store's showNow answer for this
 * placement. The request URL is the store URL formatted for the placement. A fetched response is
 * kept only if it has a title and a click URL, and parsing fails outright when the advertised
 * package is already installed. The key that shown and clicked records are written against is
 * captured in loadAd.
 */
package com.norbelor.multiaccount.support.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.support.ad.config.AdHelper;
import com.norbelor.multiaccount.support.ad.a.nativead.AffNativeAd;
import com.norbelor.multiaccount.util.PackageUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 自有广告
 */
public class CustomNativeAd extends AffNativeAd {

    private AdConfigManager.PriorityAdConfig store = null;
    private String adKey = null;

    public CustomNativeAd(Context context, String placement, String adType) {
        super(context, placement, adType);
    }

    @Override
    public boolean isExpired() {
        // Expiry ignores age: the ad counts as expired as soon as the store no longer allows this
        // placement to show.
        return !store.showNow(context, placement);
    }

    @Override
    public boolean isValid() {
        // Valid only while showing is allowed and the store has a non-empty request URL; without
        // that URL buildRequestUrl returns null.
        return store.showNow(context, placement) && !TextUtils.isEmpty(store.getAdUrl(context));
    }

    @Override
    public String getCoverUrl() {
        return adData == null ? null : adData.imageUrl;
    }

    public String getAppPackageName() {
        // Null both when nothing has been parsed yet and when the parsed data is not a PackageAd.
        return (adData != null && (adData instanceof PackageAd)) ? ((PackageAd) adData).packageName : null;
    }

    public boolean isFunctionUrl() {
        if (adData != null && TextUtils.isEmpty(adData.getFormatClkUrl(context, true))) {
        }
        return false;
    }

    @Override
    protected String buildRequestUrl() {
        String imReqUrl = store.getAdUrl(context);
        return TextUtils.isEmpty(imReqUrl) ? null : AdHelper.getFormatUrl(App.getApp(), imReqUrl, placement);
    }

    @Override
    protected AffAdData parseAdData(JSONObject jresult, String adName) throws Exception {
        AffAdData ad = new PackageAd(jresult, adName);
        // Drops the ad when the title is null or the click URL is empty; an empty but non-null
        // title still passes.
        if (ad != null && (ad.title == null || TextUtils.isEmpty(ad.clickUrl))) {
            ad = null;
        }
        // optString yields an empty string for a missing packageName, so such ads skip the
        // installed-package check and are returned as parsed.
        if (ad != null && !TextUtils.isEmpty(((PackageAd) ad).packageName)) {
            // check package exist
            if (PackageUtils.isPackageExists(context, ((PackageAd) ad).packageName)) {
                throw new Exception("package exist so we ignore it");
            }
        }

        return ad;
    }

    @Override
    public void loadAd() {
        // Captured here so setShown and setClicked write against the key current at load time, not
        // whatever the store returns later.
        adKey = store.getKey(context); // 加载广告一次性读取 重要
        super.loadAd();
    }

    @Override
    public void registerViewForInteraction(View rootView, List<View> clickableViews) {
        // Recorded only while registered is still false, and before the parent handles
        // registration.
        if (!registered) {
            store.setShown(context, adKey);
        }
        super.registerViewForInteraction(rootView, clickableViews);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The click is recorded only after the parent has handled it.
        store.setClicked(context, adKey);
    }

    private static class PackageAd extends AffAdData {
        private String packageName;

        protected PackageAd(JSONObject obj, String area) {
            super(obj, area);
            packageName = obj.optString("packageName");
        }
    }
}
