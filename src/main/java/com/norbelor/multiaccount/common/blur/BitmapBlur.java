/*
 * Blurs bitmaps, usually after shrinking them to a fraction of the screen size.
 * getBlurBitmapInScale scales or copies the input and hands it to getBlurBitmap, which uses
 * BlurNative when it is loaded and native blur is asked for, and otherwise a Java box blur built
 * from paired horizontal and vertical passes. The device-dependent radius and the enable decision
 * are static state, computed once and then reused.
 */
package com.norbelor.multiaccount.common.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.util.BitmapUtils;
import com.norbelor.multiaccount.util.DeviceUtils;
import com.norbelor.multiaccount.util.ScreenUtils;

import java.lang.ref.SoftReference;

public class BitmapBlur {

    /** 原生模糊使用的半径，按机型设置 */
    private static int blurRadius = 3;
    /** 渐进次数越大，模糊程度越高，越慢 */
    public static final int BLUR_ITERATION = 2;

    /**
     * Released by clearCachedSystemWallpaper; soft, so the bitmap may already be gone.
     */
    private static SoftReference<Bitmap> cachedWallpaper;

    static {
        // Radius for the native path only: 2 before Ice Cream Sandwich, 3 to 5 by device after.
        if (DeviceUtils.isIceCreamSandwich()) {
            if (DeviceUtils.isS5()) {
                blurRadius = 5;
            } else if (DeviceUtils.isS3()) {
                blurRadius = 4;
            } else if (DeviceUtils.isNote3()) {
                blurRadius = 5;
            } else if (DeviceUtils.isNote()) {
                blurRadius = 4;
            } else if (DeviceUtils.isOnePlus()) {
                blurRadius = 4;
            } else if (DeviceUtils.isOppoFind7()) {
                blurRadius = 5;
            } else {
                blurRadius = 3;
            }
        } else {
            blurRadius = 2;
        }
    }

    /**
     * -1 means not yet decided, 0 disabled, 1 enabled; set on the first isEnableBlur call.
     */
    private static int blurState = -1; // -1, 0, 1

    public static boolean isEnableBlur() {
        if (blurState == -1) {
            float density = App.getApp().getResources()
                    .getDisplayMetrics().density;
            // Old low-density devices are turned off, such as density 1.0 before Honeycomb.
            if (DeviceUtils.isBeforeHoneycomb() && density < 1.5f) {
                blurState = 0;
            } else if (isBlacklistedDevice()) {
                blurState = 0;
            } else {
                blurState = 1;
            }
        }
        if (blurState == 0) {
            return false;
        } else if (blurState == 1) {
            return true;
        }
        return false;
    }

    private static boolean isBlacklistedDevice() {
        return DeviceUtils.isZTEU985()
                || DeviceUtils.isLGP970();
    }

    /**
     * Uses deflate 10, so the result is at most a tenth of the screen in each dimension.
     */
    public static Bitmap getBlurBitmapInScale(Context context, Bitmap input, boolean isBlur) {
        return getBlurBitmapInScale(context, input, isBlur, 10);
    }

    /**
     * deflate divides the screen size to give the largest allowed input. For example, 720x1280
     * with deflate 10 allows 72x128. Input larger in either dimension is scaled by the smaller
     * ratio, which keeps its aspect. The input bitmap stays usable. Returns null for an invalid input
     * bitmap.
     */
    public static Bitmap getBlurBitmapInScale(Context context, Bitmap input, boolean isBlur, int deflate) {
        if (!BitmapUtils.isValidBitmap(input)) {
            return null;
        }
        final float scale = 1f / deflate;
        int screenRealWidth = ScreenUtils.getScreenRealWidth(context);
        int screenRealHeigth = ScreenUtils.getScreenRealHeight(context);
        // Falls back to 720x1280 when the screen size is unknown.
        if (screenRealWidth <= 0 || screenRealHeigth <= 0) {
            screenRealWidth = 720;
            screenRealHeigth = 1280;
        }

        // The multiply by a float truncates: 1080x1920 with deflate 10 gives 108x192.
        screenRealWidth *= scale;
        screenRealHeigth *= scale;

        final int width = screenRealWidth;
        final int height = screenRealHeigth;
        // On that screen, a 540x960 input gives min(0.2, 0.2) = 0.2 and a 108x192 result.
        if (input.getWidth() > width || input.getHeight() > height) {
            // Scale bitmap to suitable size
            input = BitmapUtils.createScaledBitmap(input, Math.min(width * 1.0f / input.getWidth(), height * 1.0f
                    / input.getHeight()), true);
        } else {
            // The blur recycles what it is given, so it gets a copy and the caller keeps its bitmap.
            input = input.copy(Bitmap.Config.ARGB_8888, false);
        }

        return getBlurBitmap(input, isBlur);
    }

    public static Bitmap getBlurBitmap(Bitmap src, boolean enableNeon) {
        return getBlurBitmap(src, enableNeon, BLUR_ITERATION);
    }

    /**
     * With enableNeon true, returns null when blur is disabled for the device; with it false, the
     * Java blur always runs. The native path blurs src in place and returns it, while the Java
     * path returns a new bitmap and recycles src; interation counts pass pairs.
     */
    public static Bitmap getBlurBitmap(Bitmap src, boolean enableNeon, int interation) {
        Bitmap blurBitmap = null;
        if (enableNeon) {
            if (!isEnableBlur()) {
                return null;
            }
        }
        if (src == null) {
            return null;
        }
        if (enableNeon && BlurNative.loadSuccess) {
            BlurNative.stackBlur(src, blurRadius);
            blurBitmap = src;
        } else {
            blurBitmap = blurBitmap(src, interation);
        }
        return blurBitmap;
    }

    /**
     * Each iteration blurs rows into tmp transposed, then blurs tmp's rows, the original columns,
     * back into src, so src is upright again after every pair.
     */
    private static Bitmap blurBitmap(final Bitmap inputBitmap, final int iteration) {
        SystemClock.currentThreadTimeMillis();
        final int mWidth = inputBitmap.getWidth();
        final int mHeight = inputBitmap.getHeight();

        int[] src = new int[mWidth * mHeight];
        int[] tmp = new int[mWidth * mHeight];
        final Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        inputBitmap.getPixels(src, 0, mWidth, 0, 0, mWidth, mHeight);
        for (int i = 0; i < iteration; i++) {
            // The radius passed is BLUR_ITERATION, 2, a five-pixel window, whatever the iteration
            // count.
            blurPass(src, tmp, mWidth, mHeight, (float) BLUR_ITERATION);
            blurPass(tmp, src, mHeight, mWidth, (float) BLUR_ITERATION);
        }
        bitmap.setPixels(src, 0, mWidth, 0, 0, mWidth, mHeight);
        // The input is recycled, so callers must not use it afterwards; getBlurBitmapInScale
        // passes a copy for that reason.
        if (bitmap != inputBitmap && !inputBitmap.isRecycled()) {
            inputBitmap.recycle();
        }

        return bitmap;
    }

    // 按行做一次盒式模糊，结果转置写入 out
    private static void blurPass(final int[] src, final int[] out, final int mWidth, final int mHeight, final float mRadius) {
        int a, b;
        int i;
        int ia2, ir2, ig2, ib2;
        final int rate = (int) mRadius;
        // Lookup table for the division: with rate 2 the window is 5 pixels, temp[i] = i / 5, and
        // 1280 entries cover the largest sum 5 x 255 = 1275.
        final int[] temp = new int[256 * (rate * 2 + 1)];
        for (i = 0; i < 256 * (rate * 2 + 1); i++) {
            temp[i] = i / (rate * 2 + 1);
        }

        final int w = mWidth - 1;
        final int h = mHeight - 1;

        final int halfMRadius = rate;
        int sx;

        for (int y = 0; y <= h; y++) {
            final int yi = y * mWidth;

            ia2 = ir2 = ig2 = ib2 = 0;
            // Window for x = 0 uses indexes -r to r clamped to the row, so the first pixel counts
            // r + 1 times.
            for (i = -halfMRadius; i <= halfMRadius; i++) {
                sx = clamp(i, 0, w);
                sx = src[yi + sx];
                if (sx != 0) {
                    ia2 += (sx >> 24) & 0xff;
                    ir2 += (sx >> 16) & 0xff;
                    ig2 += (sx >> 8) & 0xff;
                    ib2 += sx & 0xff;
                }
            }

            int readIndex;
            int sub;
            int index = y;
            for (int x = 0; x <= w; x++) {
                // Writes column y of the output, stepping index by mHeight per x, which transposes
                // the result.
                out[index] = (temp[ia2] << 24) | (temp[ir2] << 16) | (temp[ig2] << 8) | temp[ib2];

                // Slides the window by adding the pixel entering at x + r + 1 and dropping the one
                // leaving at x - r, both clamped to the row.
                readIndex = x + halfMRadius + 1;
                readIndex = readIndex > w ? w : readIndex;
                sub = x - halfMRadius;
                sub = sub < 0 ? 0 : sub;

                a = src[readIndex + yi];
                b = src[sub + yi];
                ia2 += ((a >> 24) & 0xff) - ((b >> 24) & 0xff);
                ir2 += ((a & 0xff0000) - (b & 0xff0000)) >> 16;
                ig2 += ((a & 0xff00) - (b & 0xff00)) >> 8;
                ib2 += (a & 0xff) - (b & 0xff);
                index += mHeight;
            }
        }
    }

    private static int clamp(int value, int min, int max) {
        if (value < min)
            return min;
        if (value > max)
            return max;
        return value;
    }

    /**
     * Recycles the softly held wallpaper if still present and drops the reference; any error is
     * ignored.
     */
    public static void clearCachedSystemWallpaper(Context context) {
        try {
            if (cachedWallpaper != null) {
                BitmapUtils.recycleBitmap(cachedWallpaper.get());
                cachedWallpaper = null;
            }
        } catch (Throwable e) {
        }
    }

}
