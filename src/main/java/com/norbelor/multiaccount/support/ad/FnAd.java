/*
 * A SponsoredAd that uses the fixed FN_URL as its base request URL; all other behaviour is
 * inherited.
 */
package com.norbelor.multiaccount.support.ad;

import android.content.Context;

import com.norbelor.multiaccount.support.ad.a.nativead.SponsoredAd;

public class FnAd extends SponsoredAd {

    public static final String FN_URL = "http://i.adserver.example/fn?";

    public FnAd(Context context, String placement, String adType) {
        super(context, placement, adType);
    }

    @Override
    protected String baseUrl() {
        return FN_URL;
    }
}
