package com.norbelor.multiaccount;

import android.graphics.Paint;

/**
 * Scratch paints shared on the UI thread; a user resets one before drawing with it.
 */
public class SharedPaints {
    public static final Paint TEMP_PAINT = new Paint();
}
