/*
 * Turns message 1 from FbPreloadManager.scheduleRefresh into a call to checkFbPreloadedAd on the
 * handler's thread; other messages are ignored.
 */
package com.norbelor.multiaccount.support.ad;

import android.os.Handler;
import android.os.Message;

class PreloadHandler extends Handler {
    final FbPreloadManager owner;

    PreloadHandler(FbPreloadManager manager) {
        this.owner = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            owner.checkFbPreloadedAd();
        }
    }
}
