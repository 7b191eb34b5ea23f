/*
 * Decodes, resizes, crops, rotates, recolors and saves Android bitmaps through static helpers. The
 * size-aware decoders all work the same way: they read only the image bounds, pick a power-of-two
 * inSampleSize by halving those bounds, decode the smaller image, then scale or crop it to the
 * target and recycle the intermediate bitmap. Most createBitmap wrappers catch OutOfMemoryError,
 * call handleOutOfMemory and retry once, so a second failure propagates to the caller. Most
 * decoders swallow every Throwable and return null. Several helpers recycle their input, so
 * callers must not touch a bitmap after passing it to one of those.
 */
package com.norbelor.multiaccount.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.norbelor.multiaccount.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Decodes the file at a reduced sample size and fills exactly targetWidth x targetHeight
     * through the Bitmap overload. The sample size doubles while both halved sides stay at least
     * the target. For 4000x3000 into 1000x700, 2000x1500 and then 1000x750 both pass, and 500
     * fails, so the file decodes with inSampleSize 4 to about 1000x750. Returns null for a missing
     * file or any error.
     */
    public static Bitmap generateBitmap(Context context, File originFile, int targetWidth, int targetHeight) {
        if (originFile.exists()) {
            BitmapFactory.Options tempOptions = new BitmapFactory.Options();
            tempOptions.inJustDecodeBounds = true;
            FileInputStream input = null;
            try {
                input = new FileInputStream(originFile);
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                // pixels are allocated. The stream is consumed here, which is why the real decode
                // below reads the file again by path.
                BitmapFactory.decodeStream(input, null, tempOptions);

                Bitmap tempBitmap = null;

                int width = tempOptions.outWidth;
                int height = tempOptions.outHeight;
                int scale = 1;
                while (true) {
                    if (width / 2 < targetWidth || height / 2 < targetHeight) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = scale;
                        options = BitmapUtils.getLowQualityOptions(options);
                        tempBitmap = BitmapFactory.decodeFile(originFile.getAbsolutePath(), options);
                        break;
                    }
                    width /= 2;
                    height /= 2;
                    scale *= 2;

                    // Stops the loop when both targets are zero or less, because the halving test
                    // could then never succeed.
                    if (0 == width) {
                        return null;
                    }
                }

                // If decoding failed, tempBitmap is null, the overload returns null, and the
                // recycle below is skipped because both references are equal.
                Bitmap bitmap = generateBitmap(context, tempBitmap, targetWidth, targetHeight);

                input.close();
                if (tempBitmap != bitmap) {
                    tempBitmap.recycle();
                }

                return bitmap;
            } catch (Throwable t) {

            } finally {
                // Runs on every path, including the early null return and caught errors.
                IoUtils.closeQuietly(input);
            }
        }
        return null;
    }

    /**
     * Draws the bitmap centered and scaled up to cover the target size; the source bitmap is recycled.
     */
    public static Bitmap generateBitmap(Context context, Bitmap originBitmap, int targetWidth, int targetHeight) {
        Bitmap bitmap = originBitmap;
        if (null != bitmap) {
            // Source, target and canvas all get the display density, so no density conversion
            // applies between them when drawing.
            bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            Bitmap targetBitmap;
            // RGB_565 has no alpha channel, so any transparency in the source is lost in the
            // result.
            targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);

            targetBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            Canvas canvas = new Canvas(targetBitmap);
            canvas.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            Rect rect = new Rect();
            rect.top = 0;
            rect.left = 0;
            rect.right = bitmap.getWidth();
            rect.bottom = bitmap.getHeight();

            int offsetX;
            int offsetY;

            offsetX = targetWidth - rect.right;
            offsetY = targetHeight - rect.bottom;
            // Scaling happens only when the source is smaller than the target on at least one
            // axis. A source at least as large on both axes is drawn at its own size, centered and
            // cropped: 400x300 into 200x200 gives offsets -200 and -100 and a draw at (-100,-50).
            if (0 < offsetX || 0 < offsetY) {
                float scale;
                // Scales by the larger of the two ratios, so that axis fits exactly and the other
                // covers or overflows. Source 100x200 into 300x300: ratios 3 and 1.5, scale 3,
                // drawn 300x600 at (0,-150).
                if (targetWidth / (float) rect.right > targetHeight / (float) rect.bottom) {
                    scale = targetWidth / (float) rect.right;
                } else {
                    scale = targetHeight / (float) rect.bottom;
                }
                int width = (int) (rect.right * scale);
                int height = (int) (scale * rect.bottom);
                rect.right = width;
                rect.bottom = height;

                offsetX = targetWidth - rect.right;
                offsetY = targetHeight - rect.bottom;
            }

            // Halving the leftover space centers the image. Integer division rounds toward zero,
            // so an offset of -151 becomes -75.
            rect.offset(offsetX / 2, offsetY / 2);

            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawBitmap(bitmap, null, rect, paint);
            bitmap.recycle();
            bitmap = targetBitmap;
        }
        return bitmap;
    }

    /**
     * Mutates and returns the options object passed in, or a fresh one when given null. RGB_565
     * stores two bytes per pixel instead of the four of ARGB_8888, at the cost of alpha and color
     * depth.
     */
    public static BitmapFactory.Options getLowQualityOptions(BitmapFactory.Options optionsExt) {
        BitmapFactory.Options options;
        if (null == optionsExt) {
            options = new BitmapFactory.Options();
        } else {
            options = optionsExt;
        }

        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inInputShareable = true;
        return options;
    }

    /**
     * Target sides are truncated toward zero: scale 0.5 on 101x51 gives 50x25. A scale that yields
     * a zero side makes the platform throw, which the delegate turns into null.
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, float scale, boolean filter) {
        return createScaledBitmap(bitmap,
                (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale),
                filter);
    }

    /**
     * Returns null for any Exception, including a null or recycled source. After an
     * OutOfMemoryError it requests a collection and retries once, and a second OutOfMemoryError
     * propagates.
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight, boolean filter) {
        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, filter);
        } catch (Exception e) {
            // ignore it if the bitmap is recycled or size < 0
        } catch (OutOfMemoryError e) {
            handleOutOfMemory();
            newBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, filter);
        }
        return newBitmap;
    }

    /**
     * Divides both sides by the larger ratio, so the result fits inside the bounds while keeping
     * its aspect ratio. 800x600 into 400x400 uses ratio 2 and gives 400x300. Smaller images are
     * enlarged: 100x50 becomes 400x200.
     */
    public static Bitmap createBitmapWithinBounds(Bitmap in, int dstWidth, int dstHeight, boolean filter) {
        if (null == in) {
            return null;
        }
        float widthScale = in.getWidth() / (float) dstWidth;
        float heightScale = in.getHeight() / (float) dstHeight;
        float scale = Math.max(widthScale, heightScale);
        return createScaledBitmap(in,
                (int) (in.getWidth() / scale),
                (int) (in.getHeight() / scale),
                filter);
    }

    /**
     * Divides by the smaller ratio so the scaled image covers the bounds, then cuts out the
     * centered part. 800x600 into 400x400 uses ratio 1.5 and scales to 533x400, then crops 400x400
     * at (66,0). The Math.min calls keep the crop inside the scaled image when float truncation
     * leaves it a pixel short.
     */
    public static Bitmap createBitmapCenterCropBounds(Bitmap in, int dstWidth, int dstHeight) {
        if (null == in) {
            return null;
        }
        float widthScale = in.getWidth() / (float) dstWidth;
        float heightScale = in.getHeight() / (float) dstHeight;
        float scale = Math.min(widthScale, heightScale);
        int w = (int) (in.getWidth() / scale);
        int h = (int) (in.getHeight() / scale);
        int dx = Math.max((w - dstWidth) / 2, 0);
        int dy = Math.max((h - dstHeight) / 2, 0);
        Bitmap src = createScaledBitmap(in, w, h, true);
        Bitmap out = createBitmap(src,
                dx,
                dy,
                Math.min(dstWidth, w),
                Math.min(dstHeight, h));
        // The platform may return the same object from scale or crop, so the intermediate is
        // recycled only when it is neither the result nor the caller's input. The input itself is
        // never recycled here.
        if (out != src && src != in) {
            recycleBitmap(src);
        }
        return out;
    }

    /**
     * Rotates about the center. The output takes the rotated bounding box, so 90 degrees on
     * 200x100 gives 100x200. A zero rotation or null input returns the input unchanged. With
     * recycle set, the input is recycled only when a distinct bitmap came back. On
     * OutOfMemoryError the result is null and the input is left alive.
     */
    public static Bitmap rotateBitmap(Bitmap in, int rotation, boolean recycle) {
        if (rotation != 0 && null != in) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, in.getWidth() / 2.f, in.getHeight() / 2.f);
            try {
                Bitmap out = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), matrix, true);
                if (recycle) {
                    if (in != out) {
                        in.recycle();
                        in = out;
                    }
                } else {
                    in = out;
                }
            } catch (OutOfMemoryError e) {
                in = null;
            }
        }
        return in;
    }

    /**
     * Copies through the platform call, with one collection-and-retry on OutOfMemoryError. A
     * second failure propagates.
     */
    public static Bitmap createBitmap(Bitmap src) {
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(src);
        } catch (OutOfMemoryError e) {
            handleOutOfMemory();
            bmp = Bitmap.createBitmap(src);
        }
        return bmp;
    }

    /**
     * Same single retry pattern, for a region of the source transformed by the matrix.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m,
                                      boolean filter) {
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(source, x, y, width, height, m, filter);
        } catch (OutOfMemoryError e) {
            handleOutOfMemory();
            bmp = Bitmap.createBitmap(source, x, y, width, height, m, filter);
        }
        return bmp;
    }

    /**
     * A second OutOfMemoryError is not caught here. The stretching overload below relies on that
     * and catches it itself.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            handleOutOfMemory();
            bmp = Bitmap.createBitmap(width, height, config);
        }
        return bmp;
    }

    /**
     * Extracts the given region with one retry after OutOfMemoryError.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height) {
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(source, x, y, width, height);
        } catch (OutOfMemoryError e) {
            handleOutOfMemory();
            bmp = Bitmap.createBitmap(source, x, y, width, height);
        }
        return bmp;
    }

    /**
     * Draws the bitmap stretched into a new bitmap of the given size; returns the input on out of memory.
     */
    public static Bitmap createBitmap(Bitmap in, int dstWidth, int dstHeight, Bitmap.Config config) {
        // Callers can detect the fallback by checking whether the result is the same object as the
        // input. The input is never recycled.
        Bitmap out = in;

        try {
            Bitmap scaled = createBitmap(dstWidth, dstHeight, config);
            // Copies the source density so the stretched bitmap reports the same density when
            // drawn.
            scaled.setDensity(in.getDensity());
            Canvas canvas = new Canvas(scaled);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            canvas.drawBitmap(in, new Rect(0, 0, in.getWidth(), in.getHeight()), new Rect(0, 0,
                    dstWidth, dstHeight), paint);
            out = scaled;
        } catch (OutOfMemoryError e) {
        }

        return out;
    }

    /**
     * Creates a bitmap of the given size filled with the color.
     */
    public static Bitmap createBitmap(int color, int dstWidth, int dstHeight, Bitmap.Config config) {
        Bitmap out = null;
        try {
            out = createBitmap(dstWidth, dstHeight, config);
            Canvas canvas = new Canvas(out);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            canvas.drawColor(color);
        } catch (OutOfMemoryError e) {
            handleOutOfMemory();
            out = createBitmap(dstWidth, dstHeight, config);
            new Canvas(out).drawColor(color);
        }

        return out;
    }

    /**
     * When quality is false the options stay null, and the plain decode uses platform defaults.
     */
    public static Bitmap decodeStream(InputStream is, boolean quality) {
        BitmapFactory.Options options = null;
        if (quality) {
            options = getLowQualityOptions(options);
        }

        return null == options ? BitmapFactory.decodeStream(is) : BitmapFactory.decodeStream(is, null,
                options);
    }

    /**
     * With inDensity and inTargetDensity both set, the decoder scales by their ratio. A 100x100
     * image with defaultDensity 160 on a 480 dpi display decodes to 300x300.
     */
    public static Bitmap decodeStream(InputStream is, boolean quality, int defaultDensity) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (quality) {
            options = getLowQualityOptions(options);
        }

        options.inDensity = defaultDensity;

        // 应用程序当前的densityDpi
        options.inTargetDensity = App.getApp().getResources().getDisplayMetrics().densityDpi;
        return null == options ? BitmapFactory.decodeStream(is) : BitmapFactory.decodeStream(is, null,
                options);
    }

    /**
     * Missing paths and any decoding error give null. Density scaling works as in the stream
     * overload.
     */
    public static Bitmap decodeFile(String pathName, boolean quality, int defaultDensity) {
        try {
            if (null == pathName || !new File(pathName).exists()) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            if (quality) {
                options = getLowQualityOptions(options);
            }

            options.inDensity = defaultDensity;

            // 应用程序当前的densityDpi
            options.inTargetDensity = App.getApp().getResources().getDisplayMetrics().densityDpi;

            return BitmapFactory.decodeFile(pathName, options);
        } catch (Throwable t) {

        }
        return null;
    }

    /**
     * Passing the display density as inDensity makes the two densities equal, so no density
     * scaling occurs.
     */
    public static Bitmap decodeFile(String pathName, boolean quality) {
        return decodeFile(pathName, quality, App.getApp().getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * Returns null for a missing path or any error. The decoder rounds sampleSize down to a power
     * of two, and values of 1 or less decode at full size.
     */
    public static Bitmap decodeFile(String pathName, int sampleSize, boolean quality) {
        if (null == pathName || !new File(pathName).exists()) {
            return null;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options = quality ? getLowQualityOptions(options) : options;
            return BitmapFactory.decodeFile(pathName, options);
        } catch (Throwable t) {

        }
        return null;
    }

    /**
     * Returns null when res is null or decoding throws. decodeResource also applies the resource's
     * own density scaling.
     */
    public static Bitmap decodeResource(Resources res, int id, int sampleSize, boolean quality) {
        if (null == res) {
            return null;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options = quality ? getLowQualityOptions(options) : options;
            return BitmapFactory.decodeResource(res, id, options);
        } catch (Throwable t) {

        }
        return null;
    }

    /**
     * The Rect is the decoder's outPadding argument: it receives nine-patch padding, if any, and
     * does not select a region to decode.
     */
    public static Bitmap decodeStream(InputStream is, Rect rect, int sampleSize, boolean quality) {
        if (null == is) {
            return null;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options = quality ? getLowQualityOptions(options) : options;
            return BitmapFactory.decodeStream(is, rect, options);
        } catch (Throwable t) {

        }
        return null;
    }

    /**
     * With quality false the options are null, so the platform default ARGB_8888 config applies.
     */
    public static Bitmap decodeFileToBitmap(File file, boolean quality) {
        if (file.exists()) {
            try {
                BitmapFactory.Options options = quality ? getLowQualityOptions(null) : null;
                return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (Throwable t) {

            }
        }
        return null;
    }

    public static Bitmap decodeFileToBitmap(File file, int width, int height, boolean quality) {
        return decodeFileToFitBounds(file, width, height, quality, false);
    }

    /**
     * With exactly set, halving continues until both sides fit within the bounds. Otherwise it
     * stops once another halving would drop below the target on either axis. For 1000x800 into
     * 300x300, exactly gives sample 4 (250x200) and the other mode gives sample 2 (500x400). The
     * result is then stretched to exactly width x height, ignoring aspect ratio.
     */
    private static Bitmap decodeFileToFitBounds(File file, int width, int height, boolean quality,
                                                boolean exactly) {
        if (file.exists()) {
            BitmapFactory.Options tempOptions = new BitmapFactory.Options();
            tempOptions.inJustDecodeBounds = true;
            FileInputStream input = null;
            try {
                input = new FileInputStream(file);
                BitmapFactory.decodeStream(input, null, tempOptions);
                int tw = tempOptions.outWidth;
                int th = tempOptions.outHeight;
                int scale = 1;
                Bitmap b = null;

                while (true) {
                    if ((exactly && tw <= width && th <= height) || (!exactly && (tw / 2 < width || th / 2 < height))) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = scale;
                        options = quality ? getLowQualityOptions(options) : options;
                        b = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        break;
                    }
                    tw /= 2;
                    th /= 2;
                    scale *= 2;
                    if (0 == tw) {
                        return null;
                    }
                }

                // A failed decode leaves b null. The scaler then returns null, so temp equals b
                // and nothing is recycled.
                Bitmap temp = createScaledBitmap(b, width, height, true);

                input.close();
                if (temp != b) {
                    b.recycle();
                }
                return temp;
            } catch (Throwable t) {
            } finally {
                IoUtils.closeQuietly(input);
            }
        }
        return null;
    }

    /**
     * Reads the bounds, chooses the sample size by halving while both halves stay at least the
     * target, then stretches the result to exactly width x height. The stream is not closed; the
     * caller owns it.
     */
    public static Bitmap decodeInputStreamToBitmap(InputStream is, int width, int height, boolean quality) {
        BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        tempOptions.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(is, null, tempOptions);
            int tw = tempOptions.outWidth;
            int th = tempOptions.outHeight;
            int scale = 1;
            Bitmap b = null;

            while (true) {
                if (tw / 2 >= width && th / 2 >= height) {
                    tw /= 2;
                    th /= 2;
                    scale *= 2;
                    if (0 == tw) {
                        return null;
                    }
                } else {
                    break;
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            options = quality ? getLowQualityOptions(options) : options;
            // The stream must rewind to the image start. ByteArrayInputStream does so without a
            // mark, while other streams need a mark set beforehand with a large enough limit. An
            // IOException here is caught and gives null.
            is.reset();
            b = BitmapFactory.decodeStream(is, null, options);
            Bitmap temp = createScaledBitmap(b, width, height, true);
            if (temp != b) {
                recycleBitmap(b);
            }
            return temp;
        } catch (Throwable t) {
        }
        return null;
    }

    public static Bitmap decodeFileToBitmapInBoundWithScale(File file, int width, int height,
                                                            boolean quality, boolean crop, int scale) {
        return decodeFileToBitmapInBoundWithScale(file, width, height, quality, crop, scale, null);
    }

    /**
     * When srcSize has room, it receives the original width and height before any early return.
     * Halving starts from the full source size even when the starting scale is above 1. With
     * starting scale 2, a 4000x3000 file into 1000x1000 ends at inSampleSize 4, which gives about
     * 1000x750 before fitting. A crop request fills the bounds; otherwise the image fits inside
     * them.
     */
    public static Bitmap decodeFileToBitmapInBoundWithScale(File file, int width, int height,
                                                            boolean quality, boolean crop, int scale, int[] srcSize) {
        if (file.exists()) {
            BitmapFactory.Options tempOptions = new BitmapFactory.Options();
            tempOptions.inJustDecodeBounds = true;
            FileInputStream input = null;
            try {
                input = new FileInputStream(file);
                BitmapFactory.decodeStream(input, null, tempOptions);
                int tw = tempOptions.outWidth;
                int th = tempOptions.outHeight;
                int scale2 = scale;
                Bitmap b = null;

                if (null != srcSize && srcSize.length >= 2) {
                    srcSize[0] = tw;
                    srcSize[1] = th;
                }

                // not a decodable image: remove the file
                if (tw <= 1 || th <= 1) {
                    FileUtils.deleteQuietly(file);
                    return null;
                }

                while (true) {
                    if (tw / 2 >= width && th / 2 >= height) {
                        tw /= 2;
                        th /= 2;
                        scale2 *= 2;
                        if (0 == tw) {
                            return null;
                        }
                    } else {
                        break;
                    }
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scale2;
                options = quality ? getLowQualityOptions(options) : options;
                b = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                Bitmap temp;
                if (crop) {
                    temp = createBitmapCenterCropBounds(b, width, height);
                } else {
                    temp = createBitmapWithinBounds(b, width, height, true);
                }

                input.close();
                // Both crop helpers return null for a null input, so a failed decode skips the
                // recycle and the method returns null.
                if (temp != b) {
                    b.recycle();
                }
                return temp;
            } catch (Throwable t) {
            } finally {
                IoUtils.closeQuietly(input);
            }
        }
        return null;
    }

    public static Bitmap decodeFileToBitmapInBound(File file, int width, int height, boolean quality,
                                                   boolean crop) {
        return decodeFileToBitmapInBoundWithScale(file, width, height, quality, crop, 1);
    }

    /**
     * Decodes the image so its width equals the screen width times scale, keeping its aspect
     * ratio. On a 720-pixel screen at 320 dpi with scale 1, a 3000-pixel-wide image halves to 1500
     * and then 750, stops at 375, decodes at sample 4 to about 750 wide, and is scaled to 720.
     */
    public static Bitmap decodeFileToBitmapJustScreenWidth(Context context, String pathName,
                                                           float scale, boolean quality) {
        Bitmap bitmap = null;

        try {
            if (null == pathName || !new File(pathName).exists()) {
                return null;
            }

            float width = ScreenUtils.getScreenWidth(context) * scale;

            float dpi;
            // At 240 dpi or below, the measured width is multiplied by density over 240, for
            // example about 0.667 at 160 dpi. That makes the halving stop earlier and keeps more
            // source pixels.
            if (App.getApp().getResources().getDisplayMetrics().densityDpi > 240) {
                dpi = 1;
            } else {
                dpi = (App.getApp().getResources().getDisplayMetrics().densityDpi / 240.f);
            }

            int scale2 = 1;
            BitmapFactory.Options tempOptions = new BitmapFactory.Options();
            tempOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, tempOptions);

            int originalWidth = (int) (dpi * tempOptions.outWidth);

            while (true) {
                if (originalWidth / 2 >= width) {
                    originalWidth /= 2;
                    scale2 *= 2;
                    if (0 == originalWidth) {
                        return null;
                    }
                } else {
                    break;
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale2;
            options = quality ? getLowQualityOptions(options) : options;

            Bitmap b = BitmapFactory.decodeFile(pathName, options);

            if (null != b) {
                bitmap = createScaledBitmap(b, (int) width,
                        (int) (b.getHeight() * width / b.getWidth()), true);
                if (bitmap != b) {
                    recycleBitmap(b);
                }
            }
            return bitmap;
        } catch (Throwable t) {

        }
        return null;
    }

    /**
     * Null and recycled bitmaps both count as invalid.
     */
    public static boolean isValidBitmap(Bitmap bitmap) {
        return null != bitmap && !bitmap.isRecycled();
    }

    /**
     * Safe to call with null or an already recycled bitmap; either is a no-op.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (isValidBitmap(bitmap)) {
            bitmap.recycle();
        }
    }

    /**
     * Bitmaps carrying a nine-patch chunk become NinePatchDrawables sized to the bitmap. Others
     * become BitmapDrawables, which take the context's resources when a context is given.
     */
    public static Drawable drawableFromBitmap(Context res, Bitmap bm) {
        Drawable drawable = null;

        if (null != bm) {
            byte[] np = bm.getNinePatchChunk();
            if (null == np) {
                drawable = null == res ? new BitmapDrawable(bm) : new BitmapDrawable(res.getResources(), bm);
            } else {
                NinePatch patch = new NinePatch(bm, np, null);
                drawable = new NinePatchDrawable(res.getResources(), patch);
                drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
            }
        }

        return drawable;
    }

    /**
     * Writes into the app's private files directory under name, replacing any existing file.
     * Quality 90 affects lossy formats only. Returns the compress result, or false on any error.
     */
    public static boolean savePicToInternalPath(Context act, Bitmap bitmap, String name,
                                                Bitmap.CompressFormat bitmapFormat) {
        boolean success = false;
        FileOutputStream fileOutputStream = null;

        if (bitmap != null && name != null) {
            try {
                // Any failure to open or write is caught and reported as false.
                fileOutputStream = act.openFileOutput(name, Context.MODE_PRIVATE);
                if (fileOutputStream != null) {
                    success = bitmap.compress(bitmapFormat, 90, fileOutputStream);
                    fileOutputStream.flush();
                }
            } catch (Throwable t) {
                success = false;
            } finally {
                IoUtils.closeQuietly(fileOutputStream);
            }
        }

        return success;
    }

    /**
     * Writes only when external storage reports mounted, whatever the path's location. Parent
     * directories are created first. Any failure to open, compress or flush gives false.
     */
    public static boolean savePicToPath(Bitmap bitmap, File path, int quality,
                                        Bitmap.CompressFormat format) {
        boolean success = false;
        FileOutputStream fileOutputStream = null;

        if (bitmap != null && path != null
                && StorageUtils.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            if (!path.getParentFile().exists()) {
                path.getParentFile().mkdirs();
            }

            try {
                fileOutputStream = new FileOutputStream(path);
                success = bitmap.compress(format, quality, fileOutputStream);
                fileOutputStream.flush();
            } catch (Throwable t) {
                success = false;
            } finally {
                IoUtils.closeQuietly(fileOutputStream);
            }
        }

        return success;
    }

    /**
     * Scales the bitmap to the screen width, keeping its aspect ratio, then by the given factor.
     */
    public static Bitmap scaleBitmap(Context context, Bitmap originalImage, float scale) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int newHeight = originalImage.getHeight() * screenWidth / originalImage.getWidth();
        int oldWidth = originalImage.getWidth();
        int oldHeight = originalImage.getHeight();
        int newWidth = (int) (screenWidth * scale);
        newHeight = (int) (newHeight * scale);
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / oldWidth, (float) newHeight / oldHeight);
        return createBitmap(originalImage, 0, 0, oldWidth, oldHeight, matrix, true);
    }

    /**
     * Applies one uniform factor to both axes. The matrix createBitmap wrapper gives one retry
     * after OutOfMemoryError.
     */
    public static Bitmap scaleBitmap(Bitmap originalImage, float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return createBitmap(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(),
                matrix, true);
    }

    /**
     * Compresses the bitmap as PNG.
     * @param display
     * @return byte array that corresponds to the image.
     */
    public static byte[] flattenBitmap(Bitmap display) {
        // Try go guesstimate how much space the icon will take when serialized
        // to avoid unnecessary allocations/copies during the write.
        byte[] result = null;
        // Returns null for a null bitmap or a failed write. The quality value 100 is ignored by
        // the lossless PNG format.
        if (null != display) {
            try {
                int size = display.getWidth() * display.getHeight() * 4;
                ByteArrayOutputStream out = new ByteArrayOutputStream(size);
                display.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                result = out.toByteArray();
            } catch (Throwable t) {
                Log.w("Favorite", "Could not write icon");
            }
        }

        return result;
    }

    /**
     * System.gc only requests a collection, so the retries that follow may still fail.
     */
    public static void handleOutOfMemory() {
        System.gc();
    }

    /**
     * Reads bounds only, so no pixels are allocated. A file that cannot be decoded leaves the
     * sizes at zero or -1 and gives false. A null file throws inside the try and also gives false.
     */
    public static boolean isFileValidImage(File file) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        int width = 0;
        int height = 0;
        try {
            BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
            width = bmOptions.outWidth;
            height = bmOptions.outHeight;
        } catch (Exception e) {
        }

        if (width <= 0 || height <= 0)
            return false;

        return true;
    }

    /**
     * The view must already have nonzero width and height, since bitmap creation rejects zero
     * sizes. For the phone window decor view only, the snapshot is cut to the window's visible
     * display frame; other views are copied whole.
     */
    public static Bitmap fromView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        Rect rect = null;
        if (v.getClass().getName()
                .equals("com.android.internal.policy.impl.PhoneWindow$DecorView")) {
            rect = new Rect();
            v.getWindowVisibleDisplayFrame(rect);
        }
        return BitmapUtils.createBitmap(bitmap, rect);
    }

    /**
     * A null rect copies the whole source. Unlike the other wrappers, an OutOfMemoryError here
     * returns null without retrying.
     */
    public static Bitmap createBitmap(Bitmap source, Rect rect) {
        Bitmap bmp = null;
        try {
            if (rect == null) {
                bmp = Bitmap.createBitmap(source);
            } else {
                bmp = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(),
                        rect.height(), null, true);
            }
        } catch (OutOfMemoryError e) {

        }
        return bmp;
    }

    /**
     * Maps the color range from fromColor to maxColor onto targetColor to maxColor. Each channel's
     * position runs from 1 at fromColor to 0 at maxColor, and the positions are weighted 0.3, 0.6
     * and 0.1. With fromColor black, maxColor white and targetColor red, gray (128,128,128) gets p
     * 0.498 and becomes about (255,128,128). Fully transparent pixels are skipped and each pixel
     * keeps its alpha. Any error returns the source unchanged.
     */
    public static Bitmap replaceColor(Bitmap source, int targetColor, int fromColor, int maxColor) {
        try {
            int w = source.getWidth();
            int h = source.getHeight();
            int[] pixels = new int[w * h];
            source.getPixels(pixels, 0, w, 0, 0, w, h);

            for (int i = 0; i < pixels.length; i++) {
                int pixel = pixels[i];
                int alpha = (pixel >>> 24) & 0xFF;
                if (alpha == 0) {
                    continue;
                }

                // The exact match compares alpha too. A pixel with fromColor's RGB but another
                // alpha still reaches the blend with p equal to 1, which yields targetColor's RGB.
                if (pixel == fromColor) {
                    pixels[i] = targetColor;
                    continue;
                }

                int r = (pixel >>> 16) & 0xFF;
                int r1 = (fromColor >>> 16) & 0xFF;
                int r2 = (maxColor >>> 16) & 0xFF;
                float p1 = normalizedPosition(r, r1, r2);
                int g = (pixel >>> 8) & 0xFF;
                int g1 = (fromColor >>> 8) & 0xFF;
                int g2 = (maxColor >>> 8) & 0xFF;
                float p2 = normalizedPosition(g, g1, g2);
                int b = pixel & 0xFF;
                int b1 = fromColor & 0xFF;
                int b2 = maxColor & 0xFF;
                float p3 = normalizedPosition(b, b1, b2);

                float aw = 0.3f;
                float ga = 0.6f;
                float ba = 0.1f;

                float p = aw * p1 + ga * p2 + ba * p3;

                int newPixel = blendColor(maxColor, targetColor, p);
                newPixel = alpha << 24 | (newPixel & 0x00FFFFFF);
                pixels[i] = newPixel;
            }

            // Builds a new bitmap from the edited pixels; the source is not modified or recycled.
            return Bitmap.createBitmap(pixels, w, h, source.getConfig());
        } catch (Throwable t) {
        }

        return source;
    }

    /**
     * Equal bounds would divide by zero, so that channel reports 0, the maxColor end.
     */
    private static float normalizedPosition(int current, int min, int max) {
        if (min == max) {
            return 0;
        }

        return ((current - max) * 1.f / (min - max));
    }

    /**
     * Interpolates linearly from from at ratio 0 to to at ratio 1, truncating each channel.
     * Color.rgb returns an opaque color, so callers restore alpha themselves.
     */
    private static int blendColor(int from, int to, float ratio) {
        int newR = (int) (Color.red(from) + ((Color.red(to) - Color.red(from)) * ratio));
        int newG = (int) (Color.green(from) + ((Color.green(to) - Color.green(from)) * ratio));
        int newB = (int) (Color.blue(from) + ((Color.blue(to) - Color.blue(from)) * ratio));
        return Color.rgb(newR, newG, newB);
    }

    /**
     * First averages the whole bitmap in one pixel array. If that throws, for example when the
     * array is too large, it retries in 2x2 tiles of a quarter the size each. A null bitmap gives
     * 0.
     */
    public static int averageGrayscale(Bitmap bitmap) {
        try {
            return null == bitmap ? 0 : sampledGrayscale(bitmap, 1, 1);
        } catch (Throwable t) {
            return sampledGrayscale(bitmap, 2, 2);
        }
    }

    /**
     * Splits the bitmap into sampleXStep x sampleYStep tiles of xStep x yStep pixels and reads
     * them through one reused array. Integer division drops leftover columns and rows: a 101-pixel
     * width in two tiles reads only 100 columns.
     */
    private static int sampledGrayscale(Bitmap bitmap, int sampleXStep, int sampleYStep) {
        if (null == bitmap) {
            return 0;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A one-pixel-high bitmap with two vertical tiles would get a tile height of 0, so the
        // tile count is reduced to the height.
        if (h < sampleYStep) {
            sampleYStep = h;
        }

        int xStep = w / sampleXStep;
        int yStep = h / sampleYStep;
        int[] pixels = new int[xStep * yStep];
        int totalValue = 0;
        int result = 0;

        for (int x = 0; x < sampleXStep; x++) {
            for (int y = 0; y < sampleYStep; y++) {
                bitmap.getPixels(pixels, 0, xStep, x * xStep, y * yStep, xStep, yStep);

                totalValue = 0;
                for (int a : pixels) {
                    totalValue += grayscale(a);
                }

                // Each tile's mean is divided by the tile count before it is added, so four tiles
                // averaging 200 add 50 each. Truncating per tile can lose up to one unit per tile.
                result = (int) (result + totalValue * 1.f / pixels.length / (sampleXStep * sampleYStep));
            }
        }

        return result;
    }

    /**
     * The weights sum to 1, so the result stays within 0 to 255 and alpha is ignored. Pure red
     * (255,0,0) gives 76.
     */
    public static int grayscale(int c) {
        float aw = 0.3f;
        float ga = 0.6f;
        float ba = 0.1f;

        int r = Color.red(c);
        int g = Color.green(c);
        int b = Color.blue(c);

        return (int) (aw * r + ga * g + ba * b);
    }
}
