package com.norbelor.multiaccount.support.ad.gg.nativead;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.norbelor.multiaccount.support.ad.cache.AdLog;
import com.norbelor.multiaccount.support.ad.cache.SdkDownloadUtils.SdkDescriptor;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;
import com.norbelor.multiaccount.util.FileUtils;

import java.io.File;

public class GgNativeSdkDescriptor extends SdkDescriptor {
    private static int version = -1;
    private static long lastRequestTime = -1;

    @Override
    public boolean needDownload(Context context) {
        boolean needRequest = false;
        if (AdSettings.getAccessConfig().enableAdGG(context)) {
            if (!TextUtils.isEmpty(AdSettings.getAccessConfig().getGGSdkAssetName(context))) {
                return needRequest;
            }
            long now = System.currentTimeMillis();
            if (AdSettings.getAccessConfig().enableAdGG(context)
                    && !getTargetPath(context).exists()
                    && now - lastRequestTime > 600000L) {
                needRequest = true;
            }
            if (needRequest) {
                lastRequestTime = now;
            }
        }
        return needRequest;
    }

    @Override
    public String getKey(Context context) {
        loadGmsVersion(context);
        return "ggna" + version;
    }

    @Override
    public String getDownloadInfoUrl(Context context) {
        return "https://downloads.example/sdk/" + getFileBaseName(context) + ".json";
    }

    @Override
    public void doClean(Context context) {
        super.doClean(context);
        File[] files = getTargetPath(context).getParentFile().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.exists() && f.getName().startsWith("ggna")
                        && !f.getName().startsWith(getFileBaseName(context))) {
                    FileUtils.deleteQuietly(f);
                }
            }
        }
    }

    private void loadGmsVersion(Context context) {
        if (version < 0) {
            version = 7571000;
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                version = applicationInfo.metaData.getInt("com.google.android.gms.version");
            } catch (Exception e) {
                AdLog.errorWithCause("ad.GGNativeSdkImpl", "getVersionNumError:", e);
            }
        }
    }
}
