package com.ggsdk.android.ads.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Stand-in for the GG native ad SDK (no registry serves it): the interface its downloaded code
 * implements. No code of it ships here, so no ad loads.
 */
public interface NativeAdClient {

    void init(Context context, String adUnitId);

    void setImageOrientation(int orientation);

    void setAppInstallAdEnable(AppInstallAd.OnAppInstallAdLoadedListener listener);

    void setAdListener(AdListener listener);

    void loadAd();

    interface Image {
        Uri getUri();

        Drawable getDrawable();
    }

    interface AdViewHolder {
    }
}
