package com.norbelor.multiaccount.support.ad;

/**
 * Every tracking callback is left empty; attaching this listener adds no behavior.
 */
class MvTrackingListener implements com.d.a.b.a.c.b 
{
    final MvNativeAd owner;
    MvTrackingListener(MvNativeAd owner)
    {
        this.owner = owner;
    }
    
    @Override 
    public void onDownloadStart(com.d.a.b.a.a_2 campaign) {
    }

    @Override 
    public void onDownloadFinish(com.d.a.b.a.a_2 campaign) {
    }

    @Override 
    public void onDownloadProgress(int progress) 
    {
         
    }

    @Override 
    public void onDismissLoading(com.d.a.b.a.a_2 campaign) 
    {
        
    }

    /**
     * Returning false means the default loading dialog is not intercepted.
     */
    @Override 
    public boolean onInterceptDefaultLoadingDialog() 
    {
        return false;
    }

    @Override 
    public void onShowLoading(com.d.a.b.a.a_2 campaign) {
    }

    @Override 
    public void onStartRedirection(com.d.a.b.a.a_2 campaign, String url) {}
    @Override 
    public void onRedirectionFailed(com.d.a.b.a.a_2 campaign, String url) {}
    @Override 
    public void onFinishRedirection(com.d.a.b.a.a_2 campaign, String url) {}
}
