package com.c.a;

import android.content.Context;

/**
 * Stand-in for the Facebook ad SDK under its shipped names (no registry serves it): the manager of
 * several native ads; it loads none.
 */
public class ab {
    public ab(Context context, String placementId, int numAdsToRequest) {
    }
}
