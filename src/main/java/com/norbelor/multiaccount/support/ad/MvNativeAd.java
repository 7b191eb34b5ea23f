/*
 * Adapts an SDK native ad handler to the app's NativeAd interface for the mv source. The
 * constructor gets a handler only when the unit id is non-empty. loadAd then sets properties and
 * templates, attaches MvLoadListener and MvTrackingListener, and starts the load. The listener
 * fills the package-visible fields that the getters return, and claimLoad lets exactly one success
 * or failure be reported. registerViewForInteraction and unregisterViews use the first campaign,
 * so they need a finished load with a non-empty campaigns list.
 */
package com.norbelor.multiaccount.support.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.ads.sdk.proxy.api.AdCampaign;
import com.ads.sdk.proxy.api.AdSdk;
import com.ads.sdk.proxy.api.NativeAdHandler;
import com.ads.sdk.proxy.api.NativeAdHandler.AdTemplate;
import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.support.ad.a.nativead.NativeAd;
import com.norbelor.multiaccount.support.mobvista.MobvistaAdFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvNativeAd implements NativeAd {

    private Context context;
    private NativeAdHandler mvAd;
    String iconUrl, coverUrl, title, text, callToAction;
    private String unitId;
    long loadTime, loadStartTime;
    float rate;
    private String adType;
    String placement;
    NativeAd.AdEventListener adListener; 
    /**
     * Stays -1 until a load arrives. MvLoadListener treats any value above 0 as already loaded,
     * and 3 marks a multi-template result.
     */
    int templateType = -1;
    
    private boolean loadClaimed = false;
    private View interactionView = null;
    private List<View> interactionViews = null;
    List<AdCampaign> campaigns = null;
    /**
     * Bound to the main looper. MvLoadListener posts the preload task through it.
     */
    Handler mainHandler;

    public MvNativeAd(final Context ctx, final String placement, String unitId, final String adType) {
        context = ctx;
        this.placement = placement;
        this.adType = adType;
        this.unitId = unitId;

        mainHandler = new Handler(Looper.getMainLooper()); 
        // With an empty unitId or a factory exception, mvAd stays null and isValid is false, so
        // loadAd, preload and destroy do nothing.
        if (!TextUtils.isEmpty(unitId)) {
            try {
                this.mvAd = MobvistaAdFactory.getNativeAdInstance(ctx);
            } catch (Exception e) {
                this.mvAd = null;
            }
        }
    }

    @Override
    public void loadAd() {
        if (isValid()) {
            // Starts from the handler's own property map for this unit id. An fb placement id is
            // added only when it is non-empty.
            Map<String, Object> properties = mvAd.getNativeProperties(unitId);
            String placementID = AdPlacements.MvPlacement.getFbPlacement(placement, unitId);
            if (!TextUtils.isEmpty(placementID)) {
                properties.put("facebook_placementid", placementID);
            }

            mvAd.init(properties, context);
            // One type-2 template is always requested. A type-3 template is added only when the
            // count is positive.
            mvAd.addTemplate(new AdTemplate(2, 1));
            
            int num = AdPlacements.MvPlacement.getMultiTemplateNum(placement, this.unitId);
            if (num > 0)
                mvAd.addTemplate(new AdTemplate(3, num));
            // Both listeners are attached before load() so that this load's callbacks reach them.
            mvAd.setAdListener(new MvLoadListener(this));
            mvAd.setTrackingListener(new MvTrackingListener(this)); 
            loadStartTime = System.currentTimeMillis();
            mvAd.load();
        }
    }

    @Override
    public String getAdType() {
        return adType;
    }

    @Override
    public boolean isValid() {
        return mvAd != null;
    }

    @Override
    public boolean isExpired() {
        // A loadTime of 0 means nothing has loaded yet, which counts as expired. For example, a
        // load 61 minutes ago gives 3,660,000 ms, which is more than the 3,600,000 ms in an hour,
        // so the ad is expired.
        return loadTime == 0 || (System.currentTimeMillis() - loadTime) > DateUtils.HOUR_IN_MILLIS;
    }

    @Override
    public boolean handleDownloadByParent()
    {
        // The parent handles downloads and shown stats only for single-template results.
        return !isMultiTempalteResult();
    }
    
    @Override
    public String getIconUrl() {
        checkState();
        return iconUrl;
    }

    private void checkState()
    {
        if(isMultiTempalteResult())
        {}
    }
    
    @Override
    public String getCoverUrl() {
        checkState();
        return coverUrl;
    }

    @Override
    public CharSequence getTitle() {
        checkState();
        return title;
    }

    @Override
    public CharSequence getText() {
        checkState();
        return text;
    }

    @Override
    public float getRate() {
        checkState();
        return rate;
    }

    @Override
    public CharSequence getCallToAction() {
        checkState();
        return callToAction;
    }

    @Override
    public void registerViewForInteraction(View v, List<View> other) {
        checkState();
        interactionView = v;
        interactionViews = other;
        // The views are kept so that unregisterViews can pass the same ones back. campaigns.get(0)
        // needs a completed, non-empty load.
        mvAd.registerView(v, other, campaigns.get(0));
    }

    @Override
    public void setAdListener(NativeAd.AdEventListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void unregisterViews() {
        checkState();
        mvAd.unregisterView(interactionView, interactionViews, campaigns.get(0));
    }

    @Override
    public void destroy() {
        if (isValid())
            this.mvAd.release();
    }

    @Override
    public String getStatOfferId() {
        // Stats use the ad type as the offer id.
        return adType;
    }

    @Override
    public boolean handleShownStatByParent() {
        return !isMultiTempalteResult();
    }

    // template type 3 is the multi-template result
    public boolean isMultiTempalteResult()
    {
        return templateType == 3;
    }
    
    /**
     * Binds a view to a caller-chosen campaign, for example one taken from getCampaigns, rather
     * than the first campaign.
     */
    public void registerViewForInteraction(View interactionView, AdCampaign campaign) {
        mvAd.registerView(interactionView, campaign);
    }
    
    public List<AdCampaign> getCampaigns()
    {
        return campaigns;
    }

    public void preload() {
        if(isValid())
        {
            // Preload builds a fresh property map for the SDK instance instead of reusing the
            // handler's map. It asks for one ad with layout type 0 and the same templates as
            // loadAd, serialized by getTemplateString.
            AdSdk sdkImpl = MobvistaAdFactory.getSdkImplInstance(App.getApp(), null, false);
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("ad_num", 1);
            properties.put("layout_type", 0);
            properties.put("unit_id", unitId);
            String placementID = AdPlacements.MvPlacement.getFbPlacement(placement, unitId);
            if (!TextUtils.isEmpty(placementID)) {
                properties.put("facebook_placementid", placementID);
            }
            List<AdTemplate> templates = new ArrayList<AdTemplate>();
            templates.add(new AdTemplate(2, 1));
            int num = AdPlacements.MvPlacement.getMultiTemplateNum(placement, this.unitId);
            if (num > 0)
                templates.add(new AdTemplate(3, num));
            properties.put("native_info", mvAd.getTemplateString(templates));
            sdkImpl.preload(properties);
        }
    }
    
    // Returns true only for the first caller, so the load result is reported once
    synchronized boolean claimLoad()
    {
        if(loadClaimed)
            return false;
        loadClaimed = true;
        return true;
    }
    
    void onLoadFailed(int code, String msg)
    {
        // The ad is destroyed in both branches. Only the first claimant tells the listener, with
        // the SDK error message after a fixed prefix.
        if (claimLoad())
        {
            destroy();
            if (adListener != null)
                adListener.onError(this, code, "mobvista errorcode:" + msg);
        }
        else
            destroy();
    }
}
