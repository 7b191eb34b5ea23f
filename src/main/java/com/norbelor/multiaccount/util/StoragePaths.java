package com.norbelor.multiaccount.util;

import android.os.Environment;

public class StoragePaths {

    /** The absolute path of relative under the app's folder on external storage. */
    public static String getLauncherExternalStoreBase(String relative) {
        return Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.norbelor.multiaccount/" + relative;
    }
}
