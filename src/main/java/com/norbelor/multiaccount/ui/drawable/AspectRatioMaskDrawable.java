/*
 * Draws a bitmap scaled to cover its bounds and clipped to rounded corners. The shader's local
 * matrix is rebuilt in onBoundsChange, and draw only fills the stored rect, so nothing shows until
 * bounds have been set.
 */
package com.norbelor.multiaccount.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * The drawable counterpart of AspectRatioMaskView: a bitmap drawn centre-cropped into the bounds,
 * through a rounded-rect mask of the given corner radius.
 */
public class AspectRatioMaskDrawable extends Drawable {
    private final Bitmap bitmap;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();

    public AspectRatioMaskDrawable(Bitmap bitmap, float radius) {
        this.bitmap = bitmap;
        this.radius = radius;
        // CLAMP repeats the edge pixels beyond the bitmap; the cover scale means the rect never
        // reaches past it.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        rect.set(bounds);
        // centre crop: the bitmap covers the bounds and its overflow is cut evenly on both sides
        float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        // Example: bounds 200x100 and a 100x100 bitmap give scale max(2, 1) = 2, a 200x200 image,
        // x offset 0 and y offset (100 - 200) * 0.5 = -50, cutting 50 px from the top and bottom.
        matrix.setScale(scale, scale);
        matrix.postTranslate(rect.left + (rect.width() - bitmap.getWidth() * scale) * 0.5f,
                rect.top + (rect.height() - bitmap.getHeight() * scale) * 0.5f);
        // The shader maps bitmap pixels into canvas coordinates through this matrix.
        paint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, and setAlpha can lower the alpha further.
        return PixelFormat.TRANSLUCENT;
    }
}
