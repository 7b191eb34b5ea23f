package com.norbelor.multiaccount;

import android.content.Context;

import com.dralerio.whitelist.PluginEnvironment;

import java.text.Collator;

public class DisplayUtils {

    /** Orders labels by the default locale's rules. */
    public static final Collator COLLATOR = Collator.getInstance();

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The name of the calling process, as PluginEnvironment found it at the start. */
    public static String getProcessName(Context context) {
        return PluginEnvironment.getProcessName();
    }
}
