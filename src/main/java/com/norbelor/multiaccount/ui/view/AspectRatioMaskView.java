/*
 * Measures to the offered width and a height equal to that width times the subclass's getRatio,
 * ignoring the height spec; width 300 and ratio 0.5 give 150.
 */
package com.norbelor.multiaccount.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public abstract class AspectRatioMaskView extends MaskImageView {

    public AspectRatioMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * getRatio());
        setMeasuredDimension(width, height);
    }

    protected abstract float getRatio();
}
