/*
 * Tracking callbacks for an MvNativeAd's downloads, loading dialog and redirections. Every
 * callback is empty, so none of these events changes any state, and the stored owner is never
 * read.
 */
package com.norbelor.multiaccount.support.ad;

class MvTrackingListener implements com.ads.sdk.proxy.api.NativeAdHandler.TrackingListener 
{
    final MvNativeAd owner;
    MvTrackingListener(MvNativeAd owner)
    {
        this.owner = owner;
    }
    
    @Override 
    public void onDownloadStart(com.ads.sdk.proxy.api.AdCampaign campaign) {
    }

    @Override 
    public void onDownloadFinish(com.ads.sdk.proxy.api.AdCampaign campaign) {
    }

    @Override 
    public void onDownloadProgress(int progress) 
    {
         
    }

    @Override 
    public void onDismissLoading(com.ads.sdk.proxy.api.AdCampaign campaign) 
    {
        
    }

    /**
     * Returning false leaves the SDK's default loading dialog in use.
     */
    @Override 
    public boolean onInterceptDefaultLoadingDialog() 
    {
        return false;
    }

    @Override 
    public void onShowLoading(com.ads.sdk.proxy.api.AdCampaign campaign) {
    }

    @Override 
    public void onStartRedirection(com.ads.sdk.proxy.api.AdCampaign campaign, String url) {}
    @Override 
    public void onRedirectionFailed(com.ads.sdk.proxy.api.AdCampaign campaign, String url) {}
    @Override 
    public void onFinishRedirection(com.ads.sdk.proxy.api.AdCampaign campaign, String url) {}
}
