/*
 * Receives the SDK's load callbacks for one MvNativeAd and writes the results straight into that
 * ad's package-visible fields. A successful load copies the first campaign's data, stamps
 * loadTime, notifies the ad's listener and then posts a preload to the main looper. Success and
 * failure both go through the owner's claimLoad, so only one outcome reaches the listener.
 */
package com.norbelor.multiaccount.support.ad;

import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;

import java.util.List;

class MvLoadListener implements com.ads.sdk.proxy.api.NativeAdHandler.AdListener 
{
    final MvNativeAd owner;
    MvLoadListener(MvNativeAd owner)
    {
        this.owner = owner;
    }
    @Override 
    public void onAdLoaded(List<com.ads.sdk.proxy.api.AdCampaign> campaignList, int templateType)
    {
        // templateType starts at -1, so once a load has set a positive type, later onAdLoaded
        // calls are ignored.
        if(owner.templateType > 0)
            return;
        // If another callback has already claimed the result, the ad is only released and the
        // listener hears nothing.
        if(!owner.claimLoad())
        {
            owner.destroy();
            return;
        }
        
        owner.templateType = templateType;
        owner.campaigns = campaignList;
        if (campaignList != null && campaignList.size() > 0) 
        {
            // Only the first campaign fills the single-ad fields. The full list stays in campaigns
            // for the multi-template case.
            com.ads.sdk.proxy.api.AdCampaign campaign = campaignList.get(0);
            owner.coverUrl = campaign.getImageUrl();
            owner.iconUrl = campaign.getIconUrl();
            owner.title = campaign.getAppName();
            owner.text = campaign.getAppDesc();
            owner.rate = (float)campaign.getRating();
            owner.callToAction = campaign.getAdCall();
            // isExpired measures its one-hour limit from this timestamp.
            owner.loadTime = System.currentTimeMillis();
            if (owner.adListener != null) 
                owner.adListener.onAdLoaded(owner);
            // tryPreload returns true for every type, so each non-empty load posts a preload.
            if(AdPlacements.MvPlacement.tryPreload(owner.placement))
                owner.mainHandler.post(new MvPreloadTask(this));
        }
        else
        {
            // The load is already claimed above, so the error is reported here, not through
            // onLoadFailed.
            owner.destroy();
            if (owner.adListener != null)
                owner.adListener.onError(owner, HolaNativeAd.AD_RESULT_EMPTY, "mobvista errorcode:campaign list size 0");
        }
    }

    @Override 
    public void onAdFramesLoaded(List<Object> frames) {} 

    @Override 
    public void onAdLoadError(String errorString) {
        // Load errors use code AD_LOAD_ERROR_UNKNOWN and pass the SDK's message through.
        owner.onLoadFailed(HolaNativeAd.AD_LOAD_ERROR_UNKNOWN, errorString);
    }

    @Override 
    public void onAdClick(com.ads.sdk.proxy.api.AdCampaign campaign) 
    {
        // Clicks are forwarded without any claim check.
        if (owner.adListener != null)
            owner.adListener.onAdClicked(owner);
    }
    
}
