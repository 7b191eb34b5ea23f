/*
 * Runnable that loads one splash image through the activity's bitmapLoader and passes the loaded
 * request to its onRemoteLoaded callback.
 */
package com.norbelor.multiaccount;

class SplashBitmapLoadTask implements Runnable {
    final SplashActivity activity;
    final SplashActivity.ImageLoadRequest imageItem;

    SplashBitmapLoadTask(SplashActivity splashActivity, SplashActivity.ImageLoadRequest imageLoadRequest) {
        this.activity = splashActivity;
        this.imageItem = imageLoadRequest;
    }

    public void run() {
        SplashActivity.ImageLoadRequest loadedItem = (SplashActivity.ImageLoadRequest) this.activity.bitmapLoader.loadBitmap(this.imageItem);
        // A null result means nothing was loaded, so no callback fires.
        if (loadedItem != null) {
            loadedItem.onRemoteLoaded();
        }
    }
}
