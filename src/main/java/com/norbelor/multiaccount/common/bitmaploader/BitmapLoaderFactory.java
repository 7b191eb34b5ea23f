/*
 * Creates and stops BitmapLoader threads: callback and cache directory are set before start, and
 * stopping cancels queued work, interrupts, clears the callback and quits the looper.
 */
package com.norbelor.multiaccount.common.bitmaploader;

import android.content.Context;

public class BitmapLoaderFactory {
    /**
     * 新建一个BitmapLoader实例
     */
    public static BitmapLoader getBitmapLoader(Context context,
            String localCacheDir, BitmapLoader.LoadCallback callback) {
        BitmapLoader loader = new BitmapLoader(context);
        loader.setBitmapLoadedCallback(callback);
        loader.setLocalCacheDir(localCacheDir);
        loader.start();
        return loader;
    }

    public static boolean stopBitmapLoader(BitmapLoader loader) {
        if (loader == null) {
            return false;
        }
        loader.cancel();
        loader.interrupt();
        loader.setBitmapLoadedCallback(null);
        return loader.quit();
    }
}
