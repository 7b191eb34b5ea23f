/*
 * Holds process-wide static settings for ad loading: the access config, download directories,
 * debug and stat switches, and the load timeout. setup must run first, because other loader
 * classes read the access config through getAccessConfig, and getExpireTime calls it directly.
 * setup also initialises the DU source when the config supplies a non-empty placement mapping. The
 * path getters fall back to default directories whenever setup has not run or no custom path was
 * set.
 */
package com.norbelor.multiaccount.support.ad.loader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norbelor.multiaccount.support.ad.cache.AdLog;
import com.norbelor.multiaccount.support.ad.cache.AdUtils;
import com.norbelor.multiaccount.support.ad.error.AdRuntimeException;
import com.norbelor.multiaccount.support.ad.a.nativead.DUNativeAd;

import java.io.File;
import java.util.Map;

/**
 * 针对广告拉取的一些配置，参数等
 */
public class AdSettings {

    private static AdAccessConfig accessConfig = null;

    private static String imagePath = null;
    private static String sdkDownloadPath = null;
    private static boolean debugEnabled = false;
    private static boolean statEnabled = true;
    /**
     * Per-attempt timeout: HolaNativeAd arms it for each source it starts, so a full waterfall can
     * take several of these.
     */
    private static long loadTimeoutMs = 30 * 1000; // 默认30秒超时

    public static void setup(Context context, boolean isDebug, AdAccessConfig config) {
        debugEnabled = isDebug;
        AdLog.setLogEnable(isDebug);
        accessConfig = config;
        // A null config raises AdRuntimeException, and the DU step below is then skipped.
        if (config == null) {
            throw new AdRuntimeException("placement handler 不能为空");
        }

        Map<Integer, String> duPlacementMapping = config.getDuPlacementMapping();
        if (duPlacementMapping != null && duPlacementMapping.size() > 0) {
            DUNativeAd.initIfNecessary(context, duPlacementMapping);
        } else {
            AdLog.info("ad.AdSettings", "no DU placement for empty duplacementMapping!");
        }
    }

    /**
     * 设置图片和sdk的下载目录
     */
    public static void setDownloadPath(String imagePath, String sdkPath) {
        AdSettings.imagePath = imagePath;
        AdSettings.sdkDownloadPath = sdkPath;
    }

    /**
     * 设置加载超时
     */
    public static void setLoadTimeout(long timeoutMs) {
        AdSettings.loadTimeoutMs = timeoutMs;
    }

    /**
     * 设置 统计上报的开关
     */
    public static void setStatEnable(boolean enable) {
        statEnabled = enable;
    }

    /**
     * 设置 自定义的实例化接口 列如 增加新的类型广告
     */
    public static void setCustomAdAccessFactory(AdInstanceFactory customFactory) {
        AdFactory.setCustomFactory(customFactory);
    }

    public static AdAccessConfig getAccessConfig() {
        return accessConfig;
    }

    public static long getLoadTimeout() {
        return loadTimeoutMs;
    }

    public static boolean isStatEnable() {
        return statEnabled;
    }

    public static boolean isDebugEnable() {
        return debugEnabled;
    }

    public static String getSdkDownloadTargetPath(Context app) {
        // The custom path counts only after setup has stored an access config; otherwise the
        // app-private sdk directory from getDir is used.
        if (accessConfig != null && !TextUtils.isEmpty(sdkDownloadPath)) {
            return sdkDownloadPath;
        } else {
            File androidSdkPath = app.getDir("sdk", Context.MODE_PRIVATE);
            return androidSdkPath.getAbsolutePath();
        }
    }

    public static String getImagePath(Context app) {
        if (accessConfig != null && !TextUtils.isEmpty(imagePath)) {
            return imagePath;
        } else {
            // The default is a hidden .ad folder inside the external cache directory returned by
            // AdUtils.
            File imageDir = new File(AdUtils.getLauncherExternalCacheDirectory(app), ".ad");
            return imageDir.getAbsolutePath();
        }
    }

    public static void onPackageAddRecieved(Context context, Intent serviceIntent) {
        DUNativeAd.onPackageAddRecieved(context, serviceIntent);
    }

    /**
     * 自定义广告类型的 过期时间（毫秒ms数）
     * @param adKey 广告类型
     * @return 毫秒ms
     */
    public static long getExpireTime(String adKey) {
        // Built-in lifetimes are multiples of this three-minute base (180000 ms).
        long defaultTime = 3 * 60 * 1000;

        long customTime = accessConfig.getCustomExpireTime(adKey);
        // A positive custom time wins; zero or a negative value falls back to the per-source
        // defaults below.
        if (customTime > 0) {
            return customTime;
        } else {
            if ("fb".equals(adKey)) {// 12小时
                return 12 * 60 * 60 * 1000;
            } else if ("du".equals(adKey)) {
                // DU ads last 40 minutes, or just the 3-minute base in debug mode.
                return isDebugEnable() ? defaultTime : 40 * 60 * 1000;
            } else if ("an".equals(adKey)) {
                // 10 × 180000 ms = 1800000 ms, thirty minutes.
                return defaultTime * 10;
            } else if ("gg".equals(adKey)) {
                return defaultTime * 20;
            } else if ("im".equals(adKey)) {
                // 15 × 3 minutes = 45 minutes.
                return defaultTime * 15;
            } else if ("qq".equals(adKey)) {
                if (isDebugEnable()) {// 调试时过期时间短一点
                    return defaultTime;
                } else {
                    return defaultTime * 20;
                }
            } else if ("so".equals(adKey)) {
                // 120 × 3 minutes = 6 hours.
                return defaultTime * 120;
            } else {
                // Any other key, including unknown ones, gets 20 × 3 = 60 minutes.
                return defaultTime * 20;
            }
        }
    }

}
