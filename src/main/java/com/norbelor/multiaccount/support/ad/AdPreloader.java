/*
 * Keeps a queue of already-loaded native ads for one placement, so a caller can get an ad at once
 * instead of waiting for a network load. loadNativeAd first pops a queued ad that has not expired.
 * When the global cache is on, it may instead take one from the shared FbPreloadManager; otherwise
 * it starts a fresh load wrapped in a PreloadListener. preloadIfNecessary refills the queue one ad
 * at a time: preloadingAd holds the single load in flight, and RefillListener moves it into
 * preloadedAds and asks for the next. The list is guarded by locking on itself, while
 * preloadIfNecessary locks the preloader.
 */
package com.norbelor.multiaccount.support.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;

import java.util.LinkedList;
import java.util.List;

public class AdPreloader {

    private static final String LOG_TAG = "" + AdPreloader.class.getSimpleName();

    private AdRequester requester;
    private Context appContext;
    private Handler mainHandler;
    /**
     * Lets loadNativeAd draw from the shared FbPreloadManager cache when this queue is empty; the
     * constructor sets it from the placement's config.
     */
    private boolean useGlobalCache = false;
    /**
     * Target queue length that preloadIfNecessary fills towards; 0 stops refilling.
     */
    private int preloadSize = 1;
    private boolean expiredCheckEnabled = true;
    /**
     * When either candidate check is set, the shared cache is used only for a source that is first
     * in the ad's pending list.
     */
    private boolean fbCandidateCheck = false;
    private boolean soCandidateCheck = false;

    private List<String> customPendingList = null;

    /**
     * Package-private so RefillListener can read and clear it; non-null only while a refill load
     * runs, which keeps at most one refill in flight.
     */
    HolaNativeAd preloadingAd = null;
    LinkedList<HolaNativeAd> preloadedAds = new LinkedList<HolaNativeAd>();

    public AdPreloader(Context appContext, String placement) {
        // Only the application context is kept, so the context passed in is not retained.
        this.appContext = appContext.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        requester = new AdRequester(placement);
        useGlobalCache = AdConfigManager.loadAdConfig(appContext).useGlobalCache(placement, false);
    }

    /**
     * Disabling sets the size to 0, but enabling does not restore it. The global cache can only be
     * switched on here, never off; the config still decides, with the requested value passed as
     * the fallback.
     */
    public void setPreloadEnable(boolean enable, boolean useGlobalCache) {
        if (!enable) {
            this.preloadSize = 0;
        }
        if (!this.useGlobalCache && useGlobalCache != this.useGlobalCache) {
            this.useGlobalCache = AdConfigManager.loadAdConfig(appContext).useGlobalCache(requester.placement, useGlobalCache);
        }
    }

    public void setPreloadSize(int size) {
        this.preloadSize = size;
    }

    public void setCustomPendingList(List<String> list) {
        customPendingList = list;
    }

    public void setCheckCandidate(boolean checkFb, boolean checkSo) {
        this.fbCandidateCheck = checkFb;
        this.soCandidateCheck = checkSo;
    }

    public void checkExpired(boolean enable) {
        this.expiredCheckEnabled = enable;
    }

    public void setPreloadImage(boolean preload) {
        setPreloadImage(preload, preload);
    }

    public void setPreloadImage(boolean coverIMG, boolean iconIMG) {
        requester.preloadCover = coverIMG;
        requester.preloadIcon = iconIMG;
    }

    /**
     * A null ad is ignored; recycleBitmap is called on the ad before it is queued.
     */
    public void addPreloadedAds(HolaNativeAd ad) {
        synchronized (preloadedAds) {
            if (ad != null) {
                ad.recycleBitmap();
                preloadedAds.add(ad);
            }
        }
    }

    /**
     * Pops from the head and destroys expired ads until a usable one is found or the queue is
     * empty, and returns null in the empty case. On a hit, the caller's listener is attached and a
     * PreloadTask is posted to the main looper; that task calls popupForPreloadFactory and then
     * refills the slot the ad left.
     */
    public HolaNativeAd popupPreloadAd(HolaNativeAd.AdLoadListener listener) {
        HolaNativeAd preloadAd = null;
        synchronized(preloadedAds) {
            while (preloadedAds.size() > 0 && preloadAd == null) {
                preloadAd = preloadedAds.pop();
                if (expiredCheckEnabled && preloadAd.isExpired()) {
                    preloadAd.destroy();
                    preloadAd = null;
                }
            }
        }

        if (preloadAd != null) {
            preloadAd.setAdListener(listener);
            mainHandler.post(new PreloadTask(this, preloadAd));
        }

        return preloadAd;
    }

    public boolean hasPreloadAd() {

        return null != peekPreloadedAd();
    }

    /**
     * Like popupPreloadAd, but leaves the usable ad at the head. It still removes and destroys
     * expired ads in front of it, so callers also use it to purge stale entries.
     */
    HolaNativeAd peekPreloadedAd() {


        HolaNativeAd preloadAd = null;
        synchronized(preloadedAds) {
            while (preloadedAds.size() > 0 && preloadAd == null) {
                preloadAd = preloadedAds.get(0);
                if (expiredCheckEnabled && preloadAd.isExpired()) {

                    preloadedAds.remove(preloadAd);
                    preloadAd.destroy();
                    preloadAd = null;
                }
            }
        }

        return preloadAd;
    }

    public HolaNativeAd loadNativeAd(HolaNativeAd.AdLoadListener listener) {
        HolaNativeAd ad = null;

        HolaNativeAd preloadAd = popupPreloadAd(listener);
        boolean hasPreloadReady = null != preloadAd;

        // The shared cache is consulted only when this queue gave nothing. The ad created here
        // keeps any custom pending list, so it can be loaded directly below.
        if(preloadAd == null && useGlobalCache) {
            HolaNativeAd globalAd = requester.createAd(appContext);
            ad = globalAd;
            if (customPendingList != null) {
                globalAd.setupPendingLoadList(customPendingList);
            }

            // When "pr" leads the pending list, the shared cache is skipped entirely.
            if (!globalAd.isInFirstPendingList("pr")) {
                if (fbCandidateCheck || soCandidateCheck) {
                    boolean fbPriorityFirst = globalAd.isInFirstPendingList("fb");
                    boolean soPriorityFirst = globalAd.isInFirstPendingList("so");
                    if (fbCandidateCheck && fbPriorityFirst && useGlobalCache && AdConfigManager.loadAdConfig(appContext)
                            .isGlobalFbCacheEnabled(appContext)) {
                        preloadAd = FbPreloadManager.getInstance(appContext).getFbPreloadAd(appContext, requester.placement, listener);
                    } else if (soCandidateCheck && soPriorityFirst && useGlobalCache && AdConfigManager.loadAdConfig(appContext)
                            .isGlobalSoCacheEnabled(appContext)) {
                        preloadAd = FbPreloadManager.getInstance(appContext).getSoPreloadAd(appContext, requester.placement, listener);
                    }
                } else {
                    preloadAd = FbPreloadManager.getInstance(appContext).getFbPreloadAd(appContext, requester.placement, listener);
                }
            }
        }

        if(preloadAd != null) {
            ad = preloadAd;
            // hasPreloadReady false means the ad came from the shared cache, so no PreloadTask was
            // posted; a refill is started here instead.
            if(!hasPreloadReady) {
                preloadIfNecessary();
            }
        } else {
            // Reuses the ad built above for the global cache rather than creating a second one.
            if (ad == null) {
                ad = requester.createAd(appContext);
            }
            // PreloadListener forwards callbacks to the caller and triggers a refill once this
            // direct load finishes.
            ad.setAdListener(new PreloadListener(this, listener));
            requester.startLoad(ad);
        }

        return ad;
    }

    /**
     * Returns true only when it starts a new load. The peek first drops expired ads so they do not
     * count toward preloadSize. Example: preloadSize 1 with one expired ad queued: the peek
     * destroys it, the size becomes 0 < 1, and a load starts.
     */
    public synchronized boolean preloadIfNecessary() {
        peekPreloadedAd();

        if(preloadingAd == null && preloadedAds.size() < preloadSize) {

            preloadingAd = requester.createAd(appContext);
            preloadingAd.setAdListener(new RefillListener(this));
            requester.startLoad(preloadingAd);

            return true;
        }

        return false;
    }

    /**
     * Holds the placement and the image-preload flags that are applied to every ad it creates.
     */
    private static class AdRequester {
        private String placement;

        public boolean preloadCover = false;
        public boolean preloadIcon = false;

        public AdRequester(String placement) {
            this.placement = placement;
        }

        private HolaNativeAd createAd(Context context) {
            HolaNativeAd ad = AdManager.createHolaNativeAd(context, placement);
            ad.setPreloadImage(preloadCover, preloadIcon);
            return ad;
        }

        private void startLoad(HolaNativeAd ad) {
            ad.loadAd();
        }
    }
}
