/*
 * Builds a MaskImageView from an attribute set with a top-left mask radius of 40px, centerCrop and
 * a drawable src. It draws the view into a 100x100 bitmap and compares the alpha of two top corner
 * pixels. Native graphics mode is used so that drawing writes real pixels into the bitmap.
 */
package com.norbelor.multiaccount.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.norbelor.multiaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskImageViewTest {

    @Test
    public void aSourceImageFromTheLayoutIsDrawnWithRoundedCorners() {
        // Only the top-left radius is set, so only that corner should be cut away.
        MaskImageView view = new MaskImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maskRadiusTopLeft, "40px")
                .addAttribute(android.R.attr.scaleType, "centerCrop")
                .addAttribute(android.R.attr.src, "@drawable/picture_placeholder")
                .build());
        // An exact measure and layout give the view the 100x100 bounds that draw fills.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));

        // the rounded top left corner is left out, the other corners are drawn
        assertEquals(0, Color.alpha(drawn.getPixel(0, 0)));
        // Pixel (99, 0) is the top-right corner, which has no radius, so the centre-cropped image
        // covers it.
        assertNotEquals(0, Color.alpha(drawn.getPixel(99, 0)));
    }
}
