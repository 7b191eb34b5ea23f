package com.b.a.a;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the DU ad SDK under its shipped names (no registry serves it): its set-up, which
 * keeps nothing.
 */
public class a_2 {
    public static void init(Context context, String config) {
    }

    public static void onPackageAddReceived(Context context, Intent intent) {
    }
}
