package com.norbelor.multiaccount.support.ad;

import android.content.Context;

import com.norbelor.multiaccount.support.ad.loader.AdInstanceFactory;
import com.norbelor.multiaccount.support.ad.a.nativead.NativeAd;

/**
 * Builds the custom ad kinds by key and returns null for any other key. Only the mv ad gets the ad
 * block key; pr and fn get only the placement resolved for it.
 */
final class AdAccessFactory implements AdInstanceFactory 
{
    final Context context;
    
    AdAccessFactory(Context context)
    {
        this.context = context;
    }
    
    @Override 
    public NativeAd newInstance(String key, String adKey, String placement)
    {
        NativeAd nativeAd = null;
        if(AdManager.TYPE_PR.equals(key))
            nativeAd = new CustomNativeAd(context, placement, key);
        else if(AdManager.TYPE_FN.equals(key))
            nativeAd = new FnAd(context, placement, key);
        else if(AdManager.TYPE_MV.equals(key))
        {   
            nativeAd = new MvNativeAd(context, adKey, placement, key);
        }
        return nativeAd;
    }   
}
