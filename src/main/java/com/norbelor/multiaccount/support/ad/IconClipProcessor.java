/*
 * Image hook for HolaNativeAd that masks icon bitmaps through AdManager.clipIcon and passes every
 * other image back unchanged.
 */
package com.norbelor.multiaccount.support.ad;

import android.graphics.Bitmap;

import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;

final class IconClipProcessor implements HolaNativeAd.ImageProcessor
{
    @Override 
    public Bitmap getBitmap(Bitmap source, boolean isIcon)
    {
        if(isIcon)
            return AdManager.clipIcon(source);
        return source;
    }
}
