/*
 * Splash image request that caches into the ad cache path. When loading completes, it sends itself
 * as message 1 to the activity's handler.
 */
package com.norbelor.multiaccount;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.norbelor.multiaccount.support.ad.AdManager;

class SplashRemoteImage extends SplashActivity.ImageLoadRequest {
    final SplashActivity activity;

    SplashRemoteImage(SplashActivity activity, int requestCode, View view, Handler handler, String url, ImageView imageView, boolean lowQualityFlag) {
        super(requestCode, view, handler, url, imageView, lowQualityFlag);
        this.activity = activity;
    }

    public String getCustomCachePath() {
        return AdManager.AD_CACHE_PATH;
    }

    public void onRemoteLoaded() {
        // Queues the request on the handler's looper thread, so SplashHandler shows the bitmap
        // there rather than on the loader's thread.
        Message.obtain(this.activity.handler, 1, this).sendToTarget();
    }
}
