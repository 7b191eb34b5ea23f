/*
 * Sets up the shared ad loader, builds native ad wrappers whose icons are masked to the app's icon
 * shape, and tells which source an ad came from. init must run before ads are created, since it
 * gives the loader its default provider, its download cache path and the factory it uses for the
 * pr, fn and mv keys. createHolaNativeAd attaches IconClipProcessor, which calls back into
 * clipIcon for icon bitmaps only. Every isXxAd check goes through isAdOfType, so a null ad answers
 * false.
 */
package com.norbelor.multiaccount.support.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.SharedPaints;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;
import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;
import com.norbelor.multiaccount.util.BitmapUtils;
import com.norbelor.multiaccount.util.StoragePaths;

public class AdManager
{
    public final static String TYPE_FN = "fn";
    public final static String TYPE_PR = "pr";
    public final static String TYPE_MV = "mv";
    
    /**
     * Resolved once, when the class loads, under the external store base.
     */
    public static final String AD_CACHE_PATH = StoragePaths.getLauncherExternalStoreBase(".cache/ad");

    public static void init(Context context)
    {
        AdSettings.setup(context, false, new DefaultAdProvider());
        AdSettings.setDownloadPath(AD_CACHE_PATH, null);
        AdSettings.setCustomAdAccessFactory(new AdAccessFactory(context));        
    }
    
    public static HolaNativeAd createHolaNativeAd(Context context, String placement)
    {
        HolaNativeAd holaNativeAd = new HolaNativeAd(context, placement);
        holaNativeAd.setImageProcessor(new IconClipProcessor());
        return holaNativeAd;
    }
    
    // Masks the icon with the shape of R.drawable.icon_bg; the source bitmap is recycled on success
    public static Bitmap clipIcon(Bitmap orgBmp)
    {
        // If the new bitmap is not valid, the method returns the original bitmap untouched and
        // does not recycle it.
        Bitmap tmpBmp = BitmapUtils.createBitmap(orgBmp.getWidth(), orgBmp.getHeight(), Bitmap.Config.ARGB_8888);
        if (BitmapUtils.isValidBitmap(tmpBmp))
        {
            Canvas bmpCanvas = new Canvas(tmpBmp);
            // TEMP_PAINT is shared, so the reset after drawing clears the flags and the xfermode
            // set here before other code uses the paint.
            Paint bkPaint = SharedPaints.TEMP_PAINT;
            bkPaint.setAntiAlias(true);
            bkPaint.setFilterBitmap(true);
            bmpCanvas.drawBitmap(orgBmp, 0, 0, bkPaint);
            BitmapDrawable bgDrawable = (BitmapDrawable)App.getApp().getResources().getDrawable(R.drawable.icon_bg);
            Bitmap bgBmp = bgDrawable.getBitmap();
            // DST_IN keeps the icon pixels only where the mask has alpha, and the mask is
            // stretched from its own size to the full bitmap size.
            bkPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            bmpCanvas.drawBitmap(bgBmp, new Rect(0, 0, bgBmp.getWidth(), bgBmp.getHeight()), new Rect(0, 0, tmpBmp.getWidth(), tmpBmp.getHeight()), bkPaint);
            bkPaint.reset();
            // Once the source is recycled, the caller must use only the returned bitmap.
            BitmapUtils.recycleBitmap(orgBmp);
            orgBmp = tmpBmp;
        }
        return orgBmp;
    }
    
    
    /**
     * Returns false for every input, including null and empty urls.
     */
    public static boolean isFunctionUrl(String url)
    {
        if(url != null && TextUtils.isEmpty(url))
        {
            
        }
      return false;  
    }

    public static void setCoverBitmapVertical4Debug(HolaNativeAd nativeAd)
    {
    }
    
    public static boolean isFbAd(HolaNativeAd currentAd)
    {
        return isAdOfType(currentAd, "fb");
    }

    public static boolean isGGAd(HolaNativeAd currentAd)
    {
        return isAdOfType(currentAd, "gg");
    }
    
    public static boolean isQQAd(HolaNativeAd currentAd)
    {
        return isAdOfType(currentAd, "qq");
    }
    
    public static boolean isSOAd(HolaNativeAd currentAd)
    {
        return isAdOfType(currentAd, "so");
    }

    
    public static boolean isIMAd(HolaNativeAd currentAd)
    {
        return isAdOfType(currentAd, "im");
    }
    
    private static boolean isAdOfType(HolaNativeAd currentAd, String type)
    {
        return currentAd != null && currentAd.isAdType(type);
    }

    public static boolean isMVMultiTemplateAd(HolaNativeAd nativeAd)
    {
        // The type check comes first, so only an mv ad reaches the cast of its current inner ad to
        // MvNativeAd.
        if(!isAdOfType(nativeAd, AdManager.TYPE_MV))
            return false;
        return ((MvNativeAd)nativeAd.getCurrentNativeAd()).isMultiTempalteResult();
    }
}
