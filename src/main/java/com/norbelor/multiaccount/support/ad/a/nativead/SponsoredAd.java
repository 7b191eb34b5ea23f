/*
 * Customizes AffNativeAd through its request URL, base URL and parsing hooks to serve sponsored
 * ads. The request gains the ad types the placement accepts. Each JSON item is parsed into
 * SponsoredAdData with extra image and package fields, and the cover image is chosen by the item's
 * numeric type. When debug is enabled in AdSettings, the request also excludes this app and some
 * installed packages, and ads for installed packages are rejected.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.norbelor.multiaccount.support.ad.loader.AdSettings;
import com.norbelor.multiaccount.support.ad.cache.AdUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SponsoredAd extends AffNativeAd {

    /**
     * Read once when the class loads, so a later change to the debug setting does not affect this
     * class.
     */
    private static final boolean debugEnabled = AdSettings.isDebugEnable();
    public static final int SO_AD_TYPE_IMAGE_LARGE = 1;//图片
    public static final int SO_AD_TYPE_IMAGE_COMMON = 2;//普通
    public static final int SO_AD_TYPE_IMAGE_BANNER = 3;//Banner
    public static final int SO_AD_TYPE_IMAGE_ICON = 4;//带icon的图片
    public static final int SO_AD_TYPE_TEXT = 5;//文本

    /**
     * Holds the extra fields of one sponsored item. optString and optInt do not throw on missing
     * keys, and a missing adType reads as 0, which matches no type constant.
     */
    private static class SponsoredAdData extends AffAdData {
        private String packageName;
        private String superImage;
        private String banner;
        private String sponsored;
        private int adType;

        protected SponsoredAdData(JSONObject adItem, String source) {
            super(adItem, source);
            packageName = adItem.optString("packageName");
            superImage = adItem.optString("superImg");
            banner = adItem.optString("banner");
            sponsored = adItem.optString("sponsored");
            adType = adItem.optInt("adType");
        }
    }

    public SponsoredAd(Context context, String slot, String adType) {
        super(context, slot, adType);
    }

    @Override
    public String getCoverUrl() {
        if (adData == null) {
            return null;
        }

        SponsoredAdData data = (SponsoredAdData) adData;
        String imgUrl = null;
        // Types 1 to 3 each map to their own image field. Icon, text and any other type give null,
        // so those ads have no cover.
        if (data.adType == SO_AD_TYPE_IMAGE_LARGE) {
            imgUrl = data.superImage;
        } else if (data.adType == SO_AD_TYPE_IMAGE_COMMON) {
            imgUrl = data.imageUrl;
        } else if (data.adType == SO_AD_TYPE_IMAGE_BANNER) {
            imgUrl = data.banner;
        }

        return imgUrl;
    }

    @Override
    public boolean isExpired() {
        // Expired while loadTimeMillis is 0, and once the elapsed milliseconds exceed the expiry
        // configured for this ad type.
        return loadTimeMillis == 0 || System.currentTimeMillis() - loadTimeMillis > AdSettings.getExpireTime(adType);
    }

    public String getAppPackageName() {
        // Returns null when nothing has been parsed or the data is of another class.
        if (adData != null && adData instanceof SponsoredAdData) {
            return ((SponsoredAdData) adData).packageName;
        }

        return null;
    }

    public String getSponsored() {
        return ((SponsoredAdData) adData).sponsored;
    }

    public int getAdDataType() {
        return ((SponsoredAdData) adData).adType;
    }
    public boolean isTypeImageLarge(){
        return getAdDataType() == SO_AD_TYPE_IMAGE_LARGE;
    }
    public boolean isTypeImageCommon(){
        return getAdDataType() == SO_AD_TYPE_IMAGE_COMMON;
    }
    public boolean isTypeImageBanner(){
        return getAdDataType() == SO_AD_TYPE_IMAGE_BANNER;
    }
    public boolean isTypeImageIcon(){
        return getAdDataType() == SO_AD_TYPE_IMAGE_ICON;
    }
    public boolean isTypeText(){
        return getAdDataType() == SO_AD_TYPE_TEXT;
    }

    @Override
    protected String buildRequestUrl() {
        StringBuilder uri = new StringBuilder(super.buildRequestUrl());
        // ad_type is added only when the placement has a configured type list. For example, types
        // {1, 3} give &ad_type=1,3.
        String adTypeParam = buildAdTypeParam();
        if (!TextUtils.isEmpty(adTypeParam)) {
            uri.append("&ad_type=").append(adTypeParam);
        }
        // With debug on, an exclude list is appended: this app's package first, then each listed
        // package that is installed, separated by commas.
        if (debugEnabled) {
            //测试代码
            uri.append("&").append("exclude=").append(context.getPackageName());
            List<String> packageList = new ArrayList<>();
            packageList.add("com.autumn.privacyace");
            packageList.add("com.lazyswipe");
            packageList.add("com.qiigame.flocker.global");
            for (String packageName : packageList) {
                if (AdUtils.isPackageExists(context, packageName)) {
                    uri.append(",").append(packageName);
                }
            }
        }
        return uri.toString();
    }

    @Override
    protected String baseUrl() {
        return "http://i.adserver.example/spads?";
    }

    @Override
    protected AffAdData parseAdData(JSONObject adItem, String source) throws Exception {
        SponsoredAdData adData = new SponsoredAdData(adItem, source);
        if (adData == null || adData.imageUrl == null || TextUtils.isEmpty(adData.title)) {
            return null;
        }
        if (debugEnabled && !TextUtils.isEmpty(adData.packageName)
                && AdUtils.isPackageExists(context, adData.packageName)) {
            throw new Exception("package exist so we ignore it");
        }

        return adData;
    }

    private String buildAdTypeParam() {
        int[] soAdTypes = AdSettings.getAccessConfig().getSoAdDataCandidateType(placement);
        if (soAdTypes != null) {
            return joinAdTypes(soAdTypes);
        }
        return null;
    }

    /**
     * Joins with commas and no trailing separator. An empty array gives an empty string, which
     * buildRequestUrl then leaves out.
     */
    private String joinAdTypes(int... adTypes) {
        StringBuilder typeBuilder = new StringBuilder();
        for (int adType : adTypes) {
            if (typeBuilder.length() > 0) {
                typeBuilder.append(",");
            }
            typeBuilder.append(adType);
        }
        return typeBuilder.toString();
    }
}
