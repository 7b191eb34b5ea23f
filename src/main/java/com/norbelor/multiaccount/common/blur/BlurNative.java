/*
 * BitmapBlur calls stackBlur only while loadSuccess is true.
 */
package com.norbelor.multiaccount.common.blur;

import android.graphics.Bitmap;

public class BlurNative {
	public static boolean loadSuccess = false;

	public static void stackBlur(Bitmap bitmap, int blurDegree) {
	}
}
