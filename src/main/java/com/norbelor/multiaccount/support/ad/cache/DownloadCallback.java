package com.norbelor.multiaccount.support.ad.cache;

import android.content.Context;

import com.norbelor.multiaccount.support.ad.cache.SdkDownloadUtils.SdkDescriptor;
import com.norbelor.multiaccount.util.FileUtils;

import java.io.File;

final class DownloadCallback implements SdkDownloadUtils.DownloadListener {

    final SdkDescriptor descriptor;

    final Context context;

    final File downloadingFile;

    final File targetFile;

    DownloadCallback(SdkDescriptor descriptor, Context context,
                            File downloadingFile, File targetFile) {
        this.descriptor = descriptor;
        this.context = context;
        this.downloadingFile = downloadingFile;
        this.targetFile = targetFile;
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onFinish() {
        AdLog.info("ad.SdkDownloadUtils", "Download is successfully.");
        descriptor.doClean(context);
        try {
            descriptor.doRelease(context);
        } catch (Exception e) {
            AdLog.errorWithCause("ad.SdkDownloadUtils", "Move file " + downloadingFile + " to "
                    + targetFile + " failed.", e);
            FileUtils.deleteQuietly(targetFile);
        }
        SdkDownloadUtils.sDownloadingSdk.remove(descriptor.getKey(context));
    }

    @Override
    public void onError(int errorCode) {
        AdLog.info("ad.SdkDownloadUtils", "Download error with code:" + errorCode);
        SdkDownloadUtils.sDownloadingSdk.remove(descriptor.getKey(context));
        FileUtils.deleteQuietly(targetFile);
    }

    @Override
    public void onPackageInstalled(String packageName) {

    }
}
