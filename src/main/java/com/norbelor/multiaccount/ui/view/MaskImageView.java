/*
 * An ImageView that, when any corner radius is nonzero, draws its bitmap through a
 * rounded-rectangle ShapeDrawable whose paint holds a BitmapShader. Each image setter and each
 * size change rebuilds the shader and its center-crop matrix. The masked path is used only for
 * CENTER_CROP and only when there is a bitmap; otherwise normal ImageView drawing applies.
 */
package com.norbelor.multiaccount.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norbelor.multiaccount.R;

public class MaskImageView extends ImageView {

    private final RectF drawRect = new RectF();
    private final Matrix matrix = new Matrix();
    private BitmapShader shader;
    private Bitmap maskBitmap;
    private Paint paint;

    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Null when all four radii are zero, which turns off every masking branch in this class.
     */
    ShapeDrawable shapeDrawable;
    private boolean shapeReady;
    /**
     * Records an updateShader call made before enableShader has supplied the paint; enableShader
     * then runs it once.
     */
    private boolean pendingUpdate;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskImageView);

        // corner radii
        int fillTL = a.getDimensionPixelSize(0, 0);
        int fillTR = a.getDimensionPixelSize(1, 0);
        int fillBR = a.getDimensionPixelSize(2, 0);
        int fillBL = a.getDimensionPixelSize(3, 0);

        a.recycle();

        if (fillTL != 0 || fillTR != 0 || fillBR != 0 || fillBL != 0) {
            // RoundRectShape takes eight values, an x and a y radius for each corner, clockwise
            // from top-left. Here both radii of each corner are equal.
            float[] radius2 = new float[] { fillTL, fillTL, fillTR, fillTR, fillBR, fillBR, fillBL, fillBL };
            shapeDrawable = new ShapeDrawable();
            shapeDrawable.setShape(new RoundRectShape(radius2, null, null));

        }

        if (shapeDrawable != null) {
            // The parent constructor set any source image while shapeDrawable was still null.
            maskBitmap = extractBitmap(getDrawable());
            enableShader();
        }
    }

    /**
     * The shader is set on the ShapeDrawable's own paint, so shapeDrawable.draw fills the rounded
     * shape with the bitmap.
     */
    private void enableShader() {
        shapeReady = true;
        paint = shapeDrawable.getPaint();
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Masking is tied to CENTER_CROP because updateMatrix always computes a center-crop
        // transform.
        if (shapeDrawable != null && maskBitmap != null && getScaleType() == android.widget.ImageView.ScaleType.CENTER_CROP) {
            shapeDrawable.draw(canvas);
        } else {
            super.onDraw(canvas);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (shapeDrawable != null) {
            // The bounds must match the new size so the shape fills the view. The matrix also
            // depends on that size, so the shader is rebuilt.
            shapeDrawable.setBounds(0, 0, w, h);

            updateShader();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        if (shapeDrawable != null) {
            maskBitmap = bm;
            updateShader();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        if (shapeDrawable != null) {
            maskBitmap = extractBitmap(drawable);
            updateShader();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        
        if (shapeDrawable != null) {
            maskBitmap = extractBitmap(getDrawable());
            updateShader();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        if (shapeDrawable != null) {
            maskBitmap = extractBitmap(getDrawable());
            updateShader();
        }
    }

    private Bitmap extractBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        // Only a BitmapDrawable with a nonzero intrinsic size yields a bitmap. Anything else gives
        // null, which clears the shader and falls back to normal drawing.
        if (drawable != null && drawable.getIntrinsicWidth() != 0 && drawable.getIntrinsicHeight() != 0) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }

        return bitmap;
    }

    private void updateShader() {
        if (!shapeReady) {
            pendingUpdate = true;
            return;
        }

        if (maskBitmap == null) {
            paint.setShader(null);
            invalidate();
            return;
        }

        shader = new BitmapShader(maskBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setAntiAlias(true);
        paint.setShader(shader);

        bitmapHeight = maskBitmap.getHeight();
        bitmapWidth = maskBitmap.getWidth();
        drawRect.set(0, 0, getWidth(), getHeight());
        updateMatrix();

        invalidate();
    }

    private void updateMatrix() {
        // center crop scaling
        float scale;
        float dx = 0;
        float dy = 0;

        // Compares aspect ratios by cross-multiplying. A bitmap that is wider relative to the view
        // is fitted to the view's height and centered horizontally; otherwise it is fitted to the
        // width and centered vertically. For example, a 200x100 bitmap in a 100x100 view gives
        // scale 1.0 and dx -50, cropping 50 px from each side.
        if (bitmapWidth * drawRect.height() > drawRect.width() * bitmapHeight) {
            scale = drawRect.height() / (float) bitmapHeight;
            dx = (drawRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawRect.width() / (float) bitmapWidth;
            dy = (drawRect.height() - bitmapHeight * scale) * 0.5f;
        }

        matrix.set(null);
        matrix.setScale(scale, scale);
        // Adding 0.5 before the int cast snaps the offset to a whole pixel, and postTranslate
        // applies the shift after the scale.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        shader.setLocalMatrix(matrix);
    }
}
