package com.norbelor.multiaccount.support.ad.gg.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.adsdk.core.nativead.api.INativeAd;
import com.norbelor.multiaccount.support.ad.cache.AdLog;
import com.norbelor.multiaccount.support.ad.cache.AdUtils;
import com.norbelor.multiaccount.support.ad.cache.SdkDownloadUtils;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;
import com.norbelor.multiaccount.util.IoUtils;

import java.io.File;
import java.io.IOException;

/**
 * for Google Play Service's native Ad
 */
public class GgNativeAdFactory {
    private static final String LOG_TAG = "ad.GGNativeAdFactory";
    private static Class<?> loadedAdClass = null;
    private static boolean enabled = true;

    private static GgNativeSdkDescriptor sdkDescriptor = new GgNativeSdkDescriptor();

    private static File resolveSdkFile(Context context) {
        File result = null;
        try {
            result = sdkDescriptor.getTargetPath(context);
            if (!result.exists()) {
                SdkDownloadUtils.downloadSdk(context, sdkDescriptor);
                result = null;
            }
        } catch (Exception e) {
            AdLog.errorWithCause(LOG_TAG, "gg NativeAd create error", e);
            result = null;
        }
        return result;
    }

    public static INativeAd getNativeAdInstance(final Context context) {
        INativeAd nativeAd = null;
        if (enabled) {
            if (loadedAdClass == null) {
                try {
                    if (AdSettings.getAccessConfig().enableAdGG(context)) {
                        if (!TextUtils.isEmpty(AdSettings.getAccessConfig().getGGSdkAssetName(context))) {
                            copySdkFromAssets(context, AdSettings.getAccessConfig().getGGSdkAssetName(context));
                        }
                    }
                    File sdkFile = resolveSdkFile(context);
                    if (sdkFile == null || !sdkFile.exists()) {
                        return null;
                    }
                    ClassLoader loader = AdUtils.updateSdkClassLoader(context, sdkFile);
                    if (loader == null) {
                        return null;
                    }
                    loadedAdClass = loader.loadClass("com.holaverse.ad.google.nativead.impl.GGNativeAdImpl");
                    loader.loadClass("com.google.android.gms.ads.AdActivity");
                } catch (Exception e) {
                    AdLog.errorWithCause(LOG_TAG, "error init ggnative ad factory", e);
                    setEnabled(false);
                    return null;
                }
            }
            if (loadedAdClass != null) {
                try {
                    nativeAd = (INativeAd) loadedAdClass.getConstructor().newInstance();
                } catch (Throwable e) {
                    AdLog.errorWithCause(LOG_TAG, "ggNativeAd create error", e);
                    nativeAd = null;
                }
            }
        }
        return nativeAd;
    }

    private static void setEnabled(boolean enabled) {
        GgNativeAdFactory.enabled = enabled;
    }

    private static void copySdkFromAssets(Context context, String assetsName) {
        File targetPath = sdkDescriptor.getTargetPath(context);
        if (!targetPath.getParentFile().exists()) {
            targetPath.getParentFile().mkdirs();
        }
        if (targetPath.exists()) {
            targetPath.delete();
        }
        try {
            IoUtils.copyInputStreamToFile(context.getAssets().open(assetsName), targetPath);
        } catch (IOException e) {
            AdLog.errorWithCause(LOG_TAG, "error", e);
        }

    }

}
