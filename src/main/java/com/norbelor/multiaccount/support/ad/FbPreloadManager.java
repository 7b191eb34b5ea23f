/*
 * A process-wide singleton holding a preloader for placement "global"; other preloaders draw fb
 * ads from it. A timer keeps that cache fresh: scheduleRefresh sends message 1 to PreloadHandler,
 * which calls checkFbPreloadedAd. That check either reschedules for when the queued ad will expire
 * or starts a new preload. getSoPreloadAd serves only placements whose candidate types include 2.
 */
package com.norbelor.multiaccount.support.ad;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;

import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;
import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;

public class FbPreloadManager {

    /**
     * Added to expiry delays so the next check runs after a newly started load has had time to
     * finish.
     */
    private static final long LOAD_TIMEOUT = AdSettings.getLoadTimeout();
    private static FbPreloadManager instance;

    private AdPreloader fbPreloader;
    private AdPreloader soPreloader;
    /**
     * Created with Handler's no-argument constructor, so it binds to the looper of the thread that
     * first calls getInstance.
     */
    private Handler refreshHandler = new PreloadHandler(this);

    public static FbPreloadManager getInstance(Context appContext) {
        if (instance == null) {
            synchronized (FbPreloadManager.class) {
                if (instance == null) {
                    instance = new FbPreloadManager(appContext);
                }
            }
        }

        return instance;
    }

    private FbPreloadManager(Context appContext) {
        fbPreloader = new AdPreloader(appContext, "global");
        fbPreloader.setPreloadEnable(true, false);
        fbPreloader.setPreloadImage(true);
        fbPreloader.checkExpired(true);
        // The first preload starts as soon as the singleton is built.
        preloadFbIfNecessary();
    }

    private long fbExpireTime(Context context) {
        return AdSettings.getExpireTime("fb");
    }


    public synchronized HolaNativeAd getFbPreloadAd(Context context, String placement,
                                                    HolaNativeAd.AdLoadListener listener) {
        if (fbPreloader == null) {
            return null;
        }

        HolaNativeAd fbAd = fbPreloader.popupPreloadAd(listener);
        if (fbAd == null) {
            preloadFbIfNecessary();
        } else {
            // A hit means popupPreloadAd already queued a refill, so the next check is pushed one
            // full expiry plus the load timeout away.
            scheduleRefresh(fbExpireTime(context) + LOAD_TIMEOUT);
        }
        return fbAd;
    }

    public synchronized HolaNativeAd getSoPreloadAd(Context context, String placement,
                                                    HolaNativeAd.AdLoadListener listener) {
        if (soPreloader == null) {
            return null;
        }

        int[] types = AdSettings.getAccessConfig().getSoAdDataCandidateType(placement);
        if (types == null || types.length <= 0) {
            return null;
        }

        boolean needPreload = false;
        // Only candidate type 2 enables serving from this cache.
        for (int type : types) {
            if (type == 2) {
                needPreload = true;
                break;
            }
        }

        if (!needPreload) {
            return null;
        }

        HolaNativeAd soAd = soPreloader.popupPreloadAd(listener);
        if (soAd == null) {
            soPreloader.preloadIfNecessary();
        }
        return soAd;
    }

    public void preloadFbIfNecessary() {
        if (fbPreloader == null) return;

        if (fbPreloader.preloadIfNecessary()) {
            scheduleRefresh(fbExpireTime(App.getApp()) + LOAD_TIMEOUT);
        }
    }

    /**
     * With an ad queued, the next check is set for when it will expire. Example: a 60 min expiry
     * and an ad loaded 45 min ago give a check in 15 min. With the queue empty, a load starts only
     * when the hourly schedule allows it; otherwise the check repeats after one expiry period.
     */
    public void checkFbPreloadedAd() {
        if (fbPreloader == null) {
            return;
        }
        HolaNativeAd nativeAd = fbPreloader.peekPreloadedAd();
        if (nativeAd == null) {
            if (isScheduledCacheTime()) {
                preloadFbIfNecessary();
            } else {
                scheduleRefresh(fbExpireTime(App.getApp()));
            }
        } else {
            long loadTime = nativeAd.getLoadedTimestamp();
            // A negative result is dropped by scheduleRefresh.
            long nextRefreshTime = fbExpireTime(App.getApp()) - (System.currentTimeMillis() - loadTime);
            scheduleRefresh(nextRefreshTime);
        }
    }

    public boolean hasFbPreloadAd() {
        return fbPreloader.hasPreloadAd();
    }

    private void scheduleRefresh(long delay) {
        if (delay < 0 || fbPreloader == null) {
            return;
        }

        // Removing the pending message first keeps at most one refresh queued.
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessageDelayed(1, delay);
    }

    private boolean isScheduledCacheTime() {
        Context ctx = App.getApp();
        if (App.getApp().isDefaultProcess(ctx)) {
            Time now = new Time();
            now.setToNow();
            // Time.hour is the local hour, 0–23.
            return AdConfigManager.loadAdConfig(App.getApp()).isScheduleCacheEnabled(App.getApp(), now.hour);
        }

        return false;
    }

}
