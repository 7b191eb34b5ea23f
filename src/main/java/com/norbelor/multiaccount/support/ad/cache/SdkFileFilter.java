package com.norbelor.multiaccount.support.ad.cache;

import android.content.Context;

import com.norbelor.multiaccount.support.ad.cache.SdkDownloadUtils.SdkDescriptor;

import java.io.File;
import java.io.FileFilter;

class SdkFileFilter implements FileFilter {

    final SdkDescriptor descriptor;
    final Context context;

    SdkFileFilter(SdkDescriptor descriptor, Context context) {
        this.descriptor = descriptor;
        this.context = context;
    }

    @Override
    public boolean accept(File pathname) {
        // Files of this SDK's other versions: same key, another base name.
        return pathname.getName().startsWith(descriptor.getKey(context) + "-")
                && !pathname.getName().startsWith(descriptor.getFileBaseName(context));
    }
}
