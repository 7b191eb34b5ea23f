/*
 * An image view whose height/width ratio, read by AspectRatioMaskView through getRatio, is either
 * a fixed origin ratio or the ratio measured from the last image set with updateRatio true.
 * cachedRatio at -1 means the origin ratio applies. Example: a 1200×628 bitmap gives 628/1200 ≈
 * 0.523.
 */
package com.norbelor.multiaccount.support.ad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.ui.view.AspectRatioMaskView;

public class CoverImageView extends AspectRatioMaskView {
    /**
     * Default height/width ratio, used when the layout sets no coverRatio.
     */
    public static final float HEIGHT_WIDTH_RATIO = 0.64746094f;
    private float originRatio = HEIGHT_WIDTH_RATIO;
    private float cachedRatio = -1;

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverImageView);
        // The declared ratio replaces the default; a missing attribute gives -1, which is ignored.
        setOriginRatio(a.getFloat(R.styleable.CoverImageView_coverRatio, -1));
        a.recycle();
    }

    public void setOriginRatio(float ratio) {
        // Non-positive values are ignored, so the origin ratio cannot be cleared back to the
        // default.
        if (ratio > 0) originRatio = ratio;
    }

    public float getOriginRatio() {
        return originRatio;
    }

    public void clearRatio() {
        cachedRatio = -1;
    }

    @Override
    public float getRatio() {
        return cachedRatio > 0 ? cachedRatio : originRatio;
    }

    public void setImageBitmap(Bitmap bm, boolean updateRatio) {
        setImageBitmap(bm);
        if(bm != null && updateRatio) {
            // The cast avoids integer division, which would give 0 for any landscape image.
            cachedRatio = (float)bm.getHeight() / bm.getWidth();
        } else {
            cachedRatio = -1;
        }
    }

    public void setImageDrawable(Drawable drawable, boolean updateRatio) {
        super.setImageDrawable(drawable);
        if (drawable != null && updateRatio) {
            // Drawables without an intrinsic size report -1, so the current bounds are used
            // instead.
            if (drawable.getIntrinsicHeight() > 0) {
                cachedRatio = (float)drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            } else {
                cachedRatio = (float) drawable.getBounds().height() / drawable.getBounds().width();
            }
        } else {
            cachedRatio = -1;
        }
    }

    /**
     * The plain setter drops any cached ratio, so an earlier image's shape does not carry over.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        cachedRatio = -1;
    }

}
