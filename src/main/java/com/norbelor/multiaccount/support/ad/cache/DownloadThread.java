package com.norbelor.multiaccount.support.ad.cache;

import android.content.Context;
import android.text.TextUtils;

import com.norbelor.multiaccount.support.ad.cache.SdkDownloadUtils.DownloadListener;
import com.norbelor.multiaccount.support.ad.cache.SdkDownloadUtils.SdkDescriptor;
import com.norbelor.multiaccount.util.FileUtils;
import com.norbelor.multiaccount.util.HttpClient;

import java.io.File;

import org.json.JSONObject;

final class DownloadThread extends Thread {

    final Context context;
    final SdkDescriptor descriptor;
    final DownloadListener listener;
    final File targetFile;

    DownloadThread(Context context, SdkDescriptor descriptor,
                          DownloadListener listener, File targetFile) {
        this.context = context;
        this.descriptor = descriptor;
        this.listener = listener;
        this.targetFile = targetFile;
    }

    @Override
    public void run() {
        String jsonInfo = new HttpClient(context).get(descriptor.getDownloadInfoUrl(context), null);
        AdLog.debug("ad.SdkDownloadUtils", "info result:" + jsonInfo + " from url:"
                + descriptor.getDownloadInfoUrl(context));
        if (TextUtils.isEmpty(jsonInfo)) {
            listener.onError(-1000);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonInfo);
                String downloadUrl = jsonObject.optString("url");
                String checkSum = jsonObject.optString("checksum");
                int version = jsonObject.optInt("version", 1);
                if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(checkSum)
                        && version == descriptor.getTargetVersion()) {

                    if (targetFile.exists()) {
                        FileUtils.deleteQuietly(targetFile);
                    }
                    new HttpClient(context).get(downloadUrl, null, targetFile);

                    if (SdkDownloadUtils.isFileMatchChecksum(targetFile, checkSum)) {
                        AdLog.info("ad.SdkDownloadUtils", "download success");
                        listener.onFinish();
                    } else {
                        AdLog.info("ad.SdkDownloadUtils", "download failed");
                        FileUtils.deleteQuietly(targetFile);
                        listener.onError(-1002);
                    }
                } else {
                    AdLog.debug("ad.SdkDownloadUtils", "info error, downloadUrl:"
                            + downloadUrl + " checksum:" + checkSum);
                    listener.onError(-1001);
                }
            } catch (Exception e) {
                AdLog.errorWithCause("ad.SdkDownloadUtils", "error:" + jsonInfo, e);
                listener.onError(-1003);
            }
        }
    }
}
