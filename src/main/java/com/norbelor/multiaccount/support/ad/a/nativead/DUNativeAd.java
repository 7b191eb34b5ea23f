/*
 * Adapts an e_2 object to the NativeAd interface. initIfNecessary passes a placement config to
 * com.b.a.a.a_2.init, guarded by a static flag so it runs only once. Each instance then builds its
 * own e_2 for a numeric pid, attaches any fb placement ids, and sets a DUAdListener. loadAd asks
 * e_2 to load, and DUAdListener routes the outcome to handleAdLoaded or handleAdError, which post
 * DULoadedNotifier or DUErrorNotifier to the main-looper handler. The content getters return null
 * or 0 until e_2 reports a loaded ad.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.b.a.e_2;
import com.norbelor.multiaccount.support.ad.cache.AdLog;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DUNativeAd implements NativeAd {
    NativeAd.AdEventListener adListener;
    /**
     * Static, so the single init in initIfNecessary covers all instances.
     */
    private static boolean initialized = false;
    e_2 nativeAd;
    private long loadTimeMillis;
    private String adType = null;
    private String placementKey = null;
    private int pid = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean registered = false;
    private long registeredTimeMillis = -1;

    /**
     * If pid is not a number, parseInt throws before nativeAd is created, so nativeAd stays null,
     * pid stays 0 and isValid returns false.
     */
    public DUNativeAd(Context context, final String placement, String pid, String adType) {
        this.adType = adType;
        this.placementKey = placement;

        try {
            this.pid = Integer.parseInt(pid);
            final List<String> fbPlacementIds = AdSettings.getAccessConfig().getDuFbPlacementIds(this.placementKey);
            // valid pid
            nativeAd = new e_2(context, this.pid, 1);
            if (fbPlacementIds != null && fbPlacementIds.size() > 0) {
                // set fb placements
                nativeAd.setFbids(fbPlacementIds);
            }
            // set listener
            nativeAd.setMobulaAdListener(new DUAdListener(this));
        } catch (Exception ne) {
            AdLog.errorWithCause("ad.DUNativeAd", "error", ne);
        }
    }

    /**
     * Builds {native: [...], list: []} from the map, e.g. {5: x, 7: empty} gives native [{pid:'5',
     * fbids:['x']}, {pid:'7', fbids:[]}]. An entry that fails to serialize is left out, and later
     * calls do nothing even if they pass a different map.
     */
    public static synchronized void initIfNecessary(final Context context, Map<Integer, String> pidAndFbs) {
        if (!initialized) {
            JSONArray array = new JSONArray();
            Iterator<Map.Entry<Integer, String>> it = pidAndFbs.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, String> entry = it.next();
                try {
                    array.put(buildPlacementJson(entry.getKey(), entry.getValue()));
                } catch (JSONException e) {
                    // ignore
                }
            }

            JSONObject config = new JSONObject();
            try {
                config.put("native", array);
                config.put("list", new JSONArray());
            } catch (Exception e) {
                //ignore
            }
            com.b.a.a.a_2.init(context, config.toString());
            initialized = true;
        }
    }

    public static void onPackageAddRecieved(Context context, Intent intent) {
        com.b.a.a.a_2.onPackageAddReceived(context, intent);
    }

    private static JSONObject buildPlacementJson(int pid, String fb) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("pid", "" + pid);
        JSONArray fbs = new JSONArray();
        jo.put("fbids", fbs);
        if (!TextUtils.isEmpty(fb)) {
            fbs.put(fb);
        }
        return jo;
    }

    @Override
    public boolean isValid() {
        // Needs a successful construction and a positive pid; check it before loadAd, which calls
        // nativeAd without a null check.
        return nativeAd != null && pid > 0;
    }

    @Override
    public boolean isExpired() {
        // Counts as expired until handleAdLoaded stamps a load time; after that, by age against
        // the limit for the type.
        return loadTimeMillis == 0 || (System.currentTimeMillis() - loadTimeMillis > AdSettings.getExpireTime(adType));
    }

    @Override
    public boolean handleDownloadByParent() {
        return true;
    }

    @Override
    public String getIconUrl() {
        return isReady() ? nativeAd.getIconUrl() : null;
    }

    @Override
    public String getCoverUrl() {
        return isReady() ? nativeAd.getImageUrl() : null;
    }

    @Override
    public CharSequence getTitle() {
        // In debug mode the channel type is prefixed with no separator, e.g. channel 3 and title
        // Foo give 3Foo; getText does the same with the short description.
        return isReady() ? ((AdSettings.isDebugEnable() ? ("" + nativeAd.getAdChannelType()) : "" ) + nativeAd.getTitle()) : null;
    }

    @Override
    public CharSequence getText() {
        return isReady() ? ((AdSettings.isDebugEnable() ? ("" + nativeAd.getAdChannelType()) : "" ) + nativeAd.getShortDesc()) : null;
    }

    @Override
    public float getRate() {
        return isReady() ? nativeAd.getRatings() : 0;
    }

    @Override
    public CharSequence getCallToAction() {
        return isReady() ? nativeAd.getCallToAction() : null;
    }

    @Override
    public void loadAd() {
        nativeAd.load();
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        // Only a loaded ad is registered, and registeredTimeMillis keeps the time of the first
        // registration.
        if (isReady()) {
            nativeAd.registerViewForInteraction(view, clickViews);
            if (!registered) {
                registered = true;
                registeredTimeMillis = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void setAdListener(NativeAd.AdEventListener listener) {
        this.adListener = listener;
    }

    @Override
    public void unregisterViews() {
        if (isReady()) {
            nativeAd.unregisterView();
        }
    }

    @Override
    public void destroy() {
        // Here destroying only unregisters the views.
        unregisterViews();
    }

    void handleAdLoaded(e_2 ad) {
        AdLog.debug("ad.DUNativeAd", "onAdLoaded:" + ad.getTitle() + " score:" + ad.getRatings());
        loadTimeMillis = System.currentTimeMillis();
        handler.post(new DULoadedNotifier(this));
    }

    /**
     * Views are unregistered first, then the error is posted to the main thread.
     */
    void handleAdError(com.b.a.a_2 error) {
        AdLog.debug("ad.DUNativeAd", "onAdError:" + error.getErrorMessage());
        destroy();
        handler.post(new DUErrorNotifier(this, error));
    }

    /**
     * Guards the content getters and the view calls.
     */
    private boolean isReady() {
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    @Override
    public String getAdType() {
        return adType;
    }


    @Override
    public String getStatOfferId() {
        // Unlike AffNativeAd, no offer id is added; the stat id is just the ad type.
        return adType;
    }

    @Override
    public boolean handleShownStatByParent() {
        return true;
    }
}
