/*
 * Resolves placement keys for each ad source from the app's ad config, keyed by ad type. Mv and gg
 * keys are read through getInstance(...).getAdConfig, and fb keys through loadAdConfig. When no
 * key is configured, mv falls back to a fixed key, gg returns null and fb picks a key by type.
 * MvPlacement also answers the fb placement, template count and preload questions that MvNativeAd
 * and MvLoadListener ask during load and preload.
 */
package com.norbelor.multiaccount.support.ad;

import android.text.TextUtils;

import com.norbelor.multiaccount.App;

public class AdPlacements {

    public static class MvPlacement {
        public final static String UNIT_ID_WALL = "994";
        

        public static String getPlacement(String adType) {
            AdConfigManager.AdConfig config = AdConfigManager.getInstance(App.getApp()).getAdConfig(
                    App.getApp());
            String key = config.getMVKey(adType);
            if (TextUtils.isEmpty(key)) {
                // Both branches give 996, so any ad type without a configured mv key resolves to
                // it.
                if (adType.equals("splash"))
                    key = "996";
                else
                    key = "996";
            }
            return key;
        }

        public static String getFbPlacement(String adType, String unitid) {
            // With null here, MvNativeAd never adds an fb placement id to its properties.
            return null;
        }

        public static int getMultiTemplateNum(String adType, String unitid) {
            // With -1, MvNativeAd's num > 0 check fails and only the type-2 template is requested.
            return -1;
        }

        public static boolean tryPreload(String adType) {
            return true;
        }
    }

    public static class GgPlacement {
        public static String getPlacement(String adType) {
            AdConfigManager.AdConfig config = AdConfigManager.getInstance(App.getApp()).getAdConfig(
                    App.getApp());
            String key = config.getGGKey(adType);
            if (TextUtils.isEmpty(key)) {
                // An empty key is reported as null, the same as a missing one.
                return null;
            }
            return key;
        }
    }

    public static class FbPlacement {
        public final static String GLOBAL_PLACEMENT_ID = "YOUR_FB_GLOBAL_PLACEMENT_ID";
        public final static String APP_WALL_PLACEMENT_ID = "YOUR_FB_APP_WALL_PLACEMENT_ID";

        public static String getPlacement(String adType) {
            AdConfigManager.AdConfig config = AdConfigManager.loadAdConfig(App.getApp());
            String keyFrom = null;
            // The fat key wins only when useFatKeyPercent allows it and it is non-empty. Otherwise
            // the per-type fb key is used. For example, with "global", no fat key and no fb key,
            // the result is GLOBAL_PLACEMENT_ID, and for any type other than splash or global it
            // is "".
            if (config.useFatKeyPercent(adType)) {
                keyFrom = config.getFatKey();
            }
            if (TextUtils.isEmpty(keyFrom)) {
                String key = config.getFBKey(adType);
                if (TextUtils.isEmpty(key)) {
                    if (adType.equals("splash"))
                        key = "YOUR_FB_SPLASH_PLACEMENT_ID";
                    else if (adType.equals("global"))
                        key = GLOBAL_PLACEMENT_ID;
                    else
                        key = "";
                }
                keyFrom = key;
            }
            return keyFrom;
        }
    }

    public static class NoopPlacement {
        public static int getPlacement(String adType) {
            return -1;
        }
    }

}
