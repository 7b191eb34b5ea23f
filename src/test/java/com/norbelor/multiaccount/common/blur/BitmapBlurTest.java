/*
 * Blurs a small bitmap with getBlurBitmapInScale and checks two things: the source is not
 * recycled, and the result keeps the source's width and height.
 */
package com.norbelor.multiaccount.common.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapBlurTest {

    @Test
    public void aSmallBitmapIsBlurredIntoANewOneAndStaysUsable() {
        // Width and height differ (8 and 6), so a result with swapped dimensions would fail the
        // asserts.
        Bitmap small = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        Bitmap blurred = BitmapBlur.getBlurBitmapInScale(RuntimeEnvironment.getApplication(), small, false);
        assertFalse(small.isRecycled());
        assertEquals(8, blurred.getWidth());
        assertEquals(6, blurred.getHeight());
    }
}
