package com.norbelor.multiaccount.support.mobvista;

import android.content.Context;

import com.ads.adapter.NativeAdAdapter;
import com.ads.adapter.SdkAdapter;
import com.ads.sdk.proxy.api.AdSdk;
import com.ads.sdk.proxy.api.NativeAdHandler;

import java.util.Map;

/**
 * Hands out the Mobvista SDK through the proxy API: one SDK, set up on first use, and a fresh
 * native ad handler per ad.
 */
public class MobvistaAdFactory {

    public static final String APP_ID = "YOUR_MV_APP_ID";
    public static final String API_KEY = "YOUR_MV_API_KEY";

    private static AdSdk sdkImpl = null;

    /**
     * The SDK is set up before the first handler; the caller then runs init on the handler.
     */
    public static NativeAdHandler getNativeAdInstance(Context context) {
        getSdkImplInstance(context, null, false);
        return new NativeAdAdapter();
    }

    /**
     * Only the first call sets the SDK up, with the given configuration or else the one built from
     * this app's Mobvista id and key.
     */
    public static synchronized AdSdk getSdkImplInstance(Context context, Map<String, String> config, boolean debug) {
        if (sdkImpl == null) {
            AdSdk sdk = new SdkAdapter();
            sdk.init(debug, config != null ? config : sdk.getMVConfigurationMap(APP_ID, API_KEY),
                    context.getApplicationContext());
            sdkImpl = sdk;
        }
        return sdkImpl;
    }
}
