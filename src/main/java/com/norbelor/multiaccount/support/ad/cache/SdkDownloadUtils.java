package com.norbelor.multiaccount.support.ad.cache;

import android.content.Context;

import com.norbelor.multiaccount.support.ad.loader.AdSettings;
import com.norbelor.multiaccount.util.FileUtils;
import com.norbelor.multiaccount.util.NetworkUtils;
import com.norbelor.multiaccount.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class SdkDownloadUtils {

    public static final Set<String> sDownloadingSdk = new HashSet<>();

    public static boolean downloadSdk(final Context context, final SdkDescriptor descriptor) {
        boolean result = true;
        if (!sDownloadingSdk.contains(descriptor.getKey(context))) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                result = false;
            } else if (!descriptor.needDownload(context)) {
                result = false;
            } else {
                sDownloadingSdk.add(descriptor.getKey(context));
                File downloadingFile = descriptor.getDownloadingFile(context);
                File targetFile = descriptor.getTargetPath(context);

                DownloadCallback callback = new DownloadCallback(descriptor, context,
                        downloadingFile, targetFile);
                new DownloadThread(context, descriptor, callback, downloadingFile).start();
            }
        }
        return result;
    }

    /**
     * @return true if checksum is null or matches the file's CRC32 in decimal or hex.
     */
    public static boolean isFileMatchChecksum(File file, String checksum) {
        boolean match = false;
        if (checksum != null) {
            Long checkSum = generateFileChecksum(file);
            if (checkSum != null && (checksum.equals(checkSum.toString())
                    || Long.toHexString(checkSum).equalsIgnoreCase(checksum))) {
                match = true;
            }
        } else {
            match = true;
        }
        return match;
    }

    public static Long generateFileChecksum(File file) {
        Long checkSum = null;
        try {
            checkSum = FileUtils.checksumCRC32(file);
        } catch (IOException e) {
            AdLog.errorWithCause("ad.SdkDownloadUtils", "checksumError", e);
        }
        return checkSum;
    }

    public static abstract class SdkDescriptor {

        public boolean needDownload(Context context) {
            return true;
        }

        public int getTargetVersion() {
            return 1;
        }

        public abstract String getKey(Context context);

        public File getTargetPath(Context context) {

            File sdkFile = new File(AdSettings.getSdkDownloadTargetPath(context),
                    getFileBaseName(context) + ".jar");
            if (!sdkFile.getParentFile().exists()) {
                sdkFile.getParentFile().mkdirs();
            }
            return sdkFile;
        }

        public File getDownloadingFile(Context context) {
            File tmpFile;
            if (StorageUtils.isSdCardMounted()) {
                tmpFile = new File(AdUtils.getLauncherExternalCacheDirectory(context),
                        getFileBaseName(context) + "-tmp");
            } else {
                tmpFile = new File(context.getCacheDir(), getFileBaseName(context) + "-tmp");
                if (!tmpFile.getParentFile().exists()) {
                    tmpFile.getParentFile().mkdirs();
                }
            }
            return tmpFile;
        }

        public void doClean(Context context) {
            File[] oldVersionFiles = getTargetPath(context).getParentFile()
                    .listFiles(new SdkFileFilter(this, context));
            if (oldVersionFiles != null && oldVersionFiles.length > 0) {
                for (File oldVersionFile : oldVersionFiles) {
                    FileUtils.deleteQuietly(oldVersionFile);
                }
            }
        }

        /**
         * do it in thread.
         */
        public boolean doRelease(Context context) {
            boolean result = false;
            try {
                FileUtils.moveFile(getDownloadingFile(context), getTargetPath(context));
                result = true;
            } catch (Exception e) {
            }
            return result;
        }

        protected String getFileBaseName(Context context) {
            return getKey(context) + "-" + getTargetVersion();
        }

        public abstract String getDownloadInfoUrl(Context context);
    }

    public interface DownloadListener {
        void onStarted();
        void onError(int errorCode);
        void onFinish();
        void onPackageInstalled(String packageName);
    }
}
