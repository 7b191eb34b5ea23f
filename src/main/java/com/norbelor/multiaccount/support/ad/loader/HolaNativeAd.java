/*
 * Wraps a waterfall of native ad sources for one slot and reports a single outcome to an
 * AdLoadListener. loadAd takes keys from the pending list in order, builds each through AdFactory,
 * and starts the first valid one with a timeout. NativeAdListenerImpl advances to the next key on
 * error or timeout; on success, finishLoading optionally downloads the cover and icon before
 * dispatchLoaded. The current ad, pending keys, loadFinished and the bitmaps are shared with the
 * package-private task classes, and the handler runs timeouts and results on the main thread.
 */
package com.norbelor.multiaccount.support.ad.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.c.a.ab;
import com.norbelor.multiaccount.support.ad.cache.AdLog;
import com.norbelor.multiaccount.support.ad.cache.AdStatHelper;
import com.norbelor.multiaccount.support.ad.cache.AdUtils;
import com.norbelor.multiaccount.support.ad.a.nativead.NativeAd;
import com.norbelor.multiaccount.util.DigestHelper;
import com.norbelor.multiaccount.util.HttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class HolaNativeAd {

    public static final int AD_PARSE_ERROR = -10085;
    public static final int AD_RESULT_EMPTY = -10087;
    public static final int AD_RESULT_INVALID = -10088;
    public static final int AD_LOAD_ERROR_UNKNOWN = -65535;
    /**
     * Error code that LoadTimeoutTask passes when a source does not answer within the AdSettings
     * load timeout.
     */
    public static final int AD_LOAD_TIMEOUT = -10000;

    Context context;
    String placement;
    /**
     * Consumed from the front as sources are tried, and cleared once an ad loads or the wrapper is
     * destroyed.
     */
    List<String> pendingKeys = new ArrayList<String>();
    boolean destroyed = false;

    String sourceKey;
    String statViewId;
    NativeAd nativeAd;
    AdLoadListener adListener;
    ImageProcessor imageProcessor;
    boolean iconPreload = false;
    boolean coverPreload = false;
    Bitmap icon;
    Bitmap cover;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set once a final success or failure is reached; stray callbacks and the timeout check it so
     * the outcome is not reported twice.
     */
    boolean loadFinished = false;
    Runnable loadCallback;
    /**
     * A single instance, so removeCallbacks in the listener cancels whichever timeout is pending.
     */
    Runnable timeoutRunnable = new LoadTimeoutTask(this);
    long loadedTimestamp;
    Runnable onAdClickRunnable;

    NativeAd.AdEventListener nativeAdListener = new NativeAdListenerImpl(this);

    private boolean fatKeyClick = false;
    private boolean interactionRegistered;
    private List<View> fatKeyViews = new ArrayList<View>();

    public HolaNativeAd(Context context, String placement) {
        this.context = context.getApplicationContext();
        this.placement = placement;
        // Requires AdSettings.setup to have run. The pending list comes straight from the config
        // and is later emptied in place by remove(0) and clear(), so it must be mutable.
        statViewId = AdSettings.getAccessConfig().getStatViewId(placement);
        pendingKeys = AdSettings.getAccessConfig().getAdPendingList(placement);
    }

    public String getPlacement() {
        return placement;
    }

    public void setupPendingLoadList(List<String> keys) {
        // Replaces the waterfall; the given list is consumed in place in the same way.
        this.pendingKeys = keys;
    }

    public void setPreloadImage(boolean preload) {
        setPreloadImage(preload, preload);
    }

    public void setPreloadImage(boolean preCover, boolean preIcon) {
        coverPreload = preCover;
        iconPreload = preIcon;
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(final Runnable onFinishedRunnable) {
        loadCallback = onFinishedRunnable;
        // A null pick, for example from an empty list, is still passed on, so the failure is
        // reported through the listener.
        loadNativeAd(pickNextNativeAd());
    }

    final void loadNativeAd(NativeAd nativeAd) {
        AdLog.debug("ad.HolaNativeAd",
                "load nativeAd:" + (nativeAd == null ? "null" : nativeAd.getAdType()) + String.valueOf(nativeAd));
        this.nativeAd = nativeAd;
        if (this.nativeAd != null) {
            AdStatHelper.statRequest(statViewId, this.nativeAd.getStatOfferId());
            nativeAd.setAdListener(nativeAdListener);
            nativeAd.loadAd();
            // Each attempt gets its own timeout of AdSettings.getLoadTimeout() milliseconds, 30000
            // by default.
            handler.postDelayed(timeoutRunnable, AdSettings.getLoadTimeout());
        } else {
            // With no ad, onError(null, ...) matches the null current ad, so the listener marks
            // loading finished and reports "no ad loaded".
            nativeAdListener.onError(nativeAd, -1, "no ad loaded");
        }
    }

    final NativeAd pickNextNativeAd() {
        if (destroyed) {
            AdLog.debug("ad.HolaNativeAd", "getNextNativeAd return null becauseof destroyed");
            // After destroy the remaining keys are dropped, so no further source is tried.
            pendingKeys.clear();
        } else {
            // createAd for pending ad adKey
            while (pendingKeys.size() > 0) {
                String pkey = pendingKeys.remove(0);
                // sourceKey tracks the key tried last, which is what isAdType, the debug toast and
                // the debug title prefix report.
                sourceKey = pkey;
                NativeAd nativeAd = null;
                try {
                    nativeAd = AdFactory.createAd(context, sourceKey, placement);
                    // Sources that are null, invalid or throw during creation are logged and
                    // skipped; the loop ends when the list is empty.
                    if (nativeAd != null && nativeAd.isValid()) {
                        return nativeAd;
                    }
                } catch (Throwable t) {
                    Log.e("ad.HolaNativeAd", "key:" + pkey + " error", t);
                }
                Log.i("ad.HolaNativeAd", "key:" + pkey + " not work:" + nativeAd);
            }
        }

        return null;
    }

    public CharSequence getTitle() {
        // In debug mode the source key is prefixed, for example "fb:" followed by the title.
        return nativeAd != null ? (AdSettings.isDebugEnable() ? (sourceKey + ":" + nativeAd.getTitle()) : nativeAd
                .getTitle()) : "";
    }

    public CharSequence getText() {
        return nativeAd != null ? (AdSettings.isDebugEnable() ? (sourceKey + ":" + nativeAd.getText()) : nativeAd
                .getText()) : "";
    }

    public float getRate() {
        return nativeAd != null ? nativeAd.getRate() : -1.0F;
    }

    public CharSequence getCallToAction() {
        return nativeAd != null ? nativeAd.getCallToAction() : "";
    }

    public String getIconUrl() {
        return nativeAd != null ? nativeAd.getIconUrl() : "";
    }

    public String getCoverUrl() {
        return nativeAd != null ? nativeAd.getCoverUrl() : "";
    }

    public void registerViewForInteraction(final View holaAdView, final List<View> clickableViews) {
        if (nativeAd != null) {
            // The shown stat is sent once per registration cycle, unless the ad sends its own;
            // unregisterViews resets it.
            if (!interactionRegistered) {
                interactionRegistered = true;
                if (nativeAd.handleShownStatByParent()) {
                    AdStatHelper.statShown(statViewId, nativeAd.getStatOfferId());
                }
            }

            // With fat key clicks, each clickable view gets a ClickForwarder, and real
            // registration with the source ad waits until the first click.
            if (AdSettings.getAccessConfig().useFatKeyClick(this)) {
                fatKeyClick = true;
                ClickForwarder forwarder = new ClickForwarder(HolaNativeAd.this, holaAdView, clickableViews);
                for (View clickable : clickableViews) {
                    clickable.setOnClickListener(forwarder); // use forward registerViews
                    fatKeyViews.add(clickable);
                }
                AdLog.info("ad.HolaNativeAd", "fat key register:" + nativeAd.getTitle());
            } else {
                fatKeyClick = false;
                nativeAd.registerViewForInteraction(holaAdView, clickableViews);
            }
        }
    }

    public void unregisterViews() {
        if (nativeAd != null && interactionRegistered) {
            try {
                // Failures from the source ad are swallowed so the fat key listeners are still
                // removed and the flags reset.
                nativeAd.unregisterViews();
            } catch (Exception e) {
            }

            if (fatKeyClick && fatKeyViews.size() > 0) {
                AdLog.info("ad.HolaNativeAd", "fat key unregister:" + nativeAd.getTitle());
                for (View clickable : fatKeyViews) {
                    clickable.setOnClickListener(null);
                }
                fatKeyViews.clear();
            }
            interactionRegistered = false;
            fatKeyClick = false;
        }
    }

    public void setAdListener(AdLoadListener adListener) {
        this.adListener = adListener;
    }

    public void setImageProcessor(ImageProcessor imageProcessor) {
        this.imageProcessor = imageProcessor;
    }

    public boolean hasRegisterInteraction() {
        return interactionRegistered;
    }

    public void destroy() {
        // The flag makes the listener ignore later results and stops further sources from being
        // picked.
        destroyed = true;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        recycleBitmap();
    }

    public void popupForPreloadFactory() {
        finishLoading();
    }

    final void finishLoading() {
        // Parsed as (neither image requested) or (the source ad does not want the parent to
        // download); either case reports success immediately.
        if (!coverPreload && !iconPreload || !nativeAd.handleDownloadByParent()) {
            dispatchLoaded();
        } else if ((coverPreload && !TextUtils.isEmpty(getCoverUrl()) && !AdUtils.isValidBitmap(cover))
                || (iconPreload && !TextUtils.isEmpty(getIconUrl()) && !AdUtils.isValidBitmap(icon))) { // 有一个图的条件不满足就要下载重新解析
            // Starts a download only when a requested image with a non-empty URL has no valid
            // bitmap yet.
            Thread downloadThread = new BitmapLoadThread(this);
            try {
                downloadThread.start();
            } catch (Throwable ignore) {
                // If the thread cannot start, the failure is reported on the main thread instead.
                handler.post(new BitmapErrorTask(this));
            }
        } else {
            dispatchLoaded();
        }
    }

    final void dispatchLoaded() {
        // The toast is posted to the main handler because this can run on whichever thread
        // delivered onAdLoaded.
        if (AdSettings.isDebugEnable()) {
            handler.post(new ToastLoadedTask(this));
        }

        if (adListener != null) {
            adListener.onAdLoaded(HolaNativeAd.this);
        }
    }

    public void setOnAdClickRunnable(Runnable runnable) {
        onAdClickRunnable = runnable;
    }

    public NativeAd getCurrentNativeAd() {
        return nativeAd;
    }

    public Bitmap getCover() {
        return cover;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public boolean isInFirstPendingList(String adName) {
        // Returns false after a successful load, since the pending list is cleared then.
        return pendingKeys != null && pendingKeys.size() > 0 && pendingKeys.get(0).equalsIgnoreCase(adName);
    }

    final Bitmap downloadBitmap(String url, AtomicInteger containsDownload) {
        Bitmap decodeRet = null;
        // The cache file is named by a digest of the URL, so a repeated URL reuses the earlier
        // download.
        File cacheFile = getCacheFilePath(context, url);
        if (!cacheFile.exists()) {
            containsDownload.addAndGet(1);
            HttpClient client = new HttpClient(context);
            AdLog.debug("ad.HolaNativeAd", "download result:" + client.get(url, null, cacheFile));
            // A file still missing after the request means the download failed, and null is
            // returned without decoding.
            if (!cacheFile.exists()) {
                return decodeRet;
            }
        }

        decodeRet = AdUtils.decodeFile(context, cacheFile.getAbsolutePath(), false);
        return decodeRet;
    }

    public static final File getCacheFilePath(Context context, String url) {
        return new File(AdSettings.getImagePath(context), DigestHelper.digest(url));
    }

    public long getLoadedTimestamp() {
        return loadedTimestamp;
    }

    public boolean isExpired() {
        return nativeAd == null ? true : nativeAd.isExpired();
    }

    public boolean isLoaded() {
        // loadedTimestamp is set only when a source reports success.
        return loadedTimestamp > 0;
    }

    public boolean isAdType(String adType) {
        return sourceKey != null ? sourceKey.equals(adType) : false;
    }

    public void recycleBitmap() {
        // Called from destroy; afterwards getIcon and getCover return null until images are loaded
        // again.
        AdUtils.recycleBitmap(icon);
        AdUtils.recycleBitmap(cover);
        icon = null;
        cover = null;
    }

    public static ab newInstanceFbNativeAdsManager(Context context, String adKey, int numAdsToRequest) {
        return AdFactory.createFbAdsManager(context.getApplicationContext(), adKey, numAdsToRequest);
    }

    public static interface AdLoadListener {
        void onAdLoaded(HolaNativeAd ad);

        void onAdClicked(HolaNativeAd ad);

        void onError(HolaNativeAd ad, String error);
    }

    public interface ImageProcessor {
        public Bitmap getBitmap(Bitmap cover, boolean isIcon);
    }
}
