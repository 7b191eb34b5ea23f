/*
 * Screen sizes in pixels. getScreenWidth takes the resources' display metrics, which may leave out
 * space taken by system bars. The real sizes read the whole display.
 */
package com.norbelor.multiaccount.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenRealWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenRealHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /** The whole display, system bars included; zero sizes when it can't be read. */
    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        } catch (Throwable t) {
        }
        return metrics;
    }
}
