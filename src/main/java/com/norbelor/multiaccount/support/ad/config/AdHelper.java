/*
 * Gates ads on time since the app's first start and fills device and app tokens into ad URLs. It
 * performs the same token substitution as the cache package's getFormatUrl, but takes the
 * identifiers from DeviceUtils, the GAID from StatsReporter and the app id from ChannelConfig's
 * assets, and maps null to "" through encodeOrEmpty.
 */
package com.norbelor.multiaccount.support.ad.config;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.norbelor.multiaccount.util.DigestHelper;
import com.norbelor.multiaccount.util.PrefUtils;
import com.norbelor.multiaccount.util.DeviceInfo;
import com.norbelor.multiaccount.util.ChannelConfig;
import com.norbelor.multiaccount.util.DeviceUtils;
import com.norbelor.multiaccount.support.ad.AdConfigManager;
import com.norbelor.multiaccount.support.stats.StatsReporter;

public class AdHelper {

    public static final String PLACEMENT_SPLASH = "splash";
    public static final String PLACEMENT_GLOBAL = "global";

    public static final boolean IS_INLAND_ENABLE = false;
    public static final boolean IS_ABROAD_ENABLE = true;

    /**
     * A missing first-start time defaults to 0, which makes the gap huge, so ads are enabled. The
     * placement delay defaults to one day. With a first start at T, a time of T + 90,000,000 ms
     * gives a gap greater than 86,400,000 and returns true; a gap equal to the delay returns
     * false.
     */
    public static boolean isAdEnableAfterLauncherStart(Context context, String placement) {
        long firstStartTime = PrefUtils.getLongPref(context, "pref_first_start_timestamp", 0L);
        long delayDuration = AdConfigManager.getInstance(context).getAdConfig(context).getDelay(placement, DateUtils.DAY_IN_MILLIS);
        long delta = System.currentTimeMillis() - firstStartTime;
        return delta > delayDuration;
    }
    /**
     *<br> [方法说明] 对广告url做一些处理
     */
    public static String getFormatUrl(Context context, String url, String placement) {
        // A null or empty URL comes back unchanged. Every token that is present is replaced, and
        // placement is inserted without encoding.
        if (!TextUtils.isEmpty(url)) {
            String imei = DeviceUtils.getDeviceId(context), androidId = DeviceUtils.getAndroidId(context);
            String gaid = StatsReporter.getGaid();
            url = url.replaceAll("\\[androidid\\]", encodeOrEmpty(androidId))
                    .replaceAll("\\[imei\\]", encodeOrEmpty(imei))
                    .replaceAll("\\[gaid\\]", encodeOrEmpty(gaid))
                    .replaceAll("\\[androidid_md5\\]", encodeOrEmpty(DigestHelper.digest(androidId)))
                    .replaceAll("\\[imei_md5\\]", encodeOrEmpty(DigestHelper.digest(imei)))
                    .replaceAll("\\[gaid_md5\\]", encodeOrEmpty(DigestHelper.digest(gaid)))
                    .replaceAll("\\[random_uuid\\]", encodeOrEmpty(DigestHelper.digest(System.currentTimeMillis() + "")))
                    .replaceAll("\\[app\\]", encodeOrEmpty(ChannelConfig.getPidFromAssets(context)))
                    .replaceAll("\\[placement\\]", placement);
        }
        return url;
    }

    /**
     * Null becomes "", so a missing identifier removes its token instead of leaving the brackets
     * in place.
     */
    private static String encodeOrEmpty(String source) {
        return source == null ? "" : DeviceInfo.encode(source);
    }
}
