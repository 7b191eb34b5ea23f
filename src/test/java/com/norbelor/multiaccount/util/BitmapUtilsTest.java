/*
 * Checks two BitmapUtils helpers on solid white bitmaps made by white(): saving into the app's
 * files directory, and scaling into a target size. Native graphics mode makes the bitmaps hold
 * real pixels that can be read back.
 */
package com.norbelor.multiaccount.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Bitmap white(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    @Test
    public void aPictureIsSavedToTheAppsFiles() {
        // Success is shown both by the returned flag and by a non-empty pic.png under getFilesDir.
        assertTrue(BitmapUtils.savePicToInternalPath(app, white(4, 4), "pic.png", Bitmap.CompressFormat.PNG));
        assertTrue(new File(app.getFilesDir(), "pic.png").length() > 0);
    }

    @Test
    public void aWideShortSourceCoversTheWholeTarget() {
        // widths 250 to 300 and heights 10 to 20: the height's ratio is the larger one
        Bitmap out = BitmapUtils.generateBitmap(app, white(250, 10), 300, 20);
        // For a 300x20 target, 300/250 gives 1.2 and 20/10 gives 2, so the source is scaled to
        // 500x20 and reaches the top and bottom rows at column 150.
        assertEquals(Color.WHITE, out.getPixel(150, 0));
        assertEquals(Color.WHITE, out.getPixel(150, 19));
    }
}
