/*
 * A RelativeLayout that shows an app icon with a text label under it, plus an optional selection
 * indicator that it places by hand near the icon's top-right corner. The icon and label are bound
 * in onFinishInflate, so the setters that touch them need an inflated layout that has app_icon and
 * app_label. A press gives one of two feedback modes, which shut each other off: a scale animation
 * from PressAnimationFactory, or a color filter on the icon drawable.
 */
package com.norbelor.multiaccount.ui.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.multiaccount.DisplayUtils;
import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.component.PressAnimationFactory;
import com.norbelor.multiaccount.ui.drawable.AspectRatioMaskDrawable;

public class AppIconView  extends RelativeLayout{
    /**
     * Scales red by 0.5, green by 1.5 and blue by 1.6, and keeps alpha. It is the pressed tint
     * used when no custom filter is set.
     */
    private static final float[] colorMatrix = {
            0.5f, 0, 0, 0, 0,
            0, 1.5f   , 0, 0, 0,
            0, 0   , 1.6f , 0, 0,
            0   , 0   , 0, 1, 0
    };
    private static final ColorFilter pressedColorFilter = new ColorMatrixColorFilter(colorMatrix);
    /**
     * This field is static, so all instances share it, and each layout pass overwrites it with
     * this icon's hit rectangle.
     */
    private static Rect hitRect = new Rect();

    private ImageView iconView;
    private TextView labelView;
    private ImageView selectionView;
    /**
     * Set to true when the current icon drawable handles its own states; the pressed color filter
     * is then skipped.
     */
    private boolean stateful = false;
    private boolean pressingColorFilterOn = false;
    private boolean indicatorOnBackground = false;
    private ColorFilter pressingColorFilter;
    /**
     * The indicator margin in pixels: 2dp in background mode and 5dp otherwise. It stays zero
     * until setIndicatorOnBackground first runs.
     */
    private int indicatorMargin;
    private boolean pressingScaleAnimation = true;

    public AppIconView(Context context) {
        super(context);
        // Because indicatorMargin starts at zero, this call always computes the first margin, even
        // though the mode does not change.
        setIndicatorOnBackground(indicatorOnBackground);
    }

    public AppIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndicatorOnBackground(indicatorOnBackground);
    }

    private void bindViews(Context ctx) {
        iconView = (ImageView) findViewById(R.id.app_icon);
        labelView = (TextView) findViewById(R.id.app_label);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews(getContext());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (selectionView != null) {
            // This runs after super.onLayout, so the manual placement replaces wherever
            // RelativeLayout put the indicator child.
            layoutSelection();
        }
        iconView.getHitRect(hitRect);
    }

    private void layoutSelection() {
        int l, t;
        if (!indicatorOnBackground) {
            // The indicator hangs over the icon's right edge by indicatorMargin but never past the
            // view's right edge. For example, icon right 100, indicator width 20, margin 10 and
            // view width 105 give min(90, 85) = 85. Its top sits indicatorMargin above the icon's
            // padded top, and never above 0.
            l = Math.min(iconView.getRight() - selectionView.getMeasuredWidth() + indicatorMargin, getMeasuredWidth() - selectionView.getMeasuredWidth());
            t = Math.max(iconView.getTop() + iconView.getPaddingTop() - indicatorMargin, 0);
        } else {
            // In background mode the indicator is simply inset by indicatorMargin from the view's
            // top-right corner.
            l = getMeasuredWidth() - selectionView.getMeasuredWidth() - indicatorMargin;
            t = indicatorMargin;
        }
        selectionView.layout(l, t,
                l + selectionView.getMeasuredWidth(), t + selectionView.getMeasuredHeight());
    }

    public void setText(CharSequence text) {
        labelView.setText(text);
    }

    public void setLines(int lines) {
        if (lines > 1) {
            labelView.setSingleLine(false);
            labelView.setLines(lines);
        } else {
            labelView.setSingleLine();
        }
    }

    public void setTextSize(int unit, float size) {
        labelView.setTextSize(unit, size);
    }

    public void setText(int resid) {
        // Zero is taken as "no resource" and clears the label instead of looking up id 0.
        if (resid == 0) {
            labelView.setText("");
        } else {
            labelView.setText(resid);
        }
    }

    /**
     * This changes the margin object in place without requestLayout, so the change shows only on
     * the next layout pass.
     */
    public void setDrawablePadding(int p) {
        ((MarginLayoutParams)labelView.getLayoutParams()).topMargin = p;
    }

    public void setIconSize(int iconSize) {
        iconView.getLayoutParams().width = iconSize;
        iconView.getLayoutParams().height = iconSize;
    }

    public void setIconScaleType(ImageView.ScaleType st) {
        iconView.setScaleType(st);
    }

    public void setTextColor(int color) {
        labelView.setTextColor(color);
    }

    public void setTextEllipsize(TextUtils.TruncateAt truncateAt) {
        if (labelView != null) {
            labelView.setEllipsize(truncateAt);
        }
    }

    public void setIcon(Drawable icon, boolean textInvisible) {
        // A null icon becomes a fully transparent ColorDrawable, so the icon view always gets a
        // drawable and the stateful check has an object to call.
        if (icon == null) {
            icon = new ColorDrawable(0);
        }
        Drawable d = icon;
        // The bitmap is wrapped in a new BitmapDrawable that uses this view's resources, so the
        // pressed color filter is set on that new drawable and not on the one the caller passed.
        if (d instanceof BitmapDrawable) {
            d = new BitmapDrawable(getResources(), ((BitmapDrawable) d).getBitmap());
        } else if (icon instanceof AspectRatioMaskDrawable) {
            d = new BitmapDrawable(getResources(), ((AspectRatioMaskDrawable) d).getBitmap());
        }
        stateful = d.isStateful();
        if (textInvisible) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.VISIBLE);
        }
        iconView.setImageDrawable(d);
    }

    public void setIconBackground(int resid) {
        iconView.setBackgroundResource(resid);
    }

    public void setIndicatorOnBackground(boolean fullSize) {
        // Recomputes the margin only when the mode changes or no margin has been set yet.
        if (indicatorOnBackground != fullSize || indicatorMargin == 0) {
            indicatorOnBackground = fullSize;
            if (indicatorOnBackground) {
                indicatorMargin = DisplayUtils.dip2px(getContext(), 2.0f);
            } else {
                indicatorMargin = DisplayUtils.dip2px(getContext(), 5.0f);
            }
        }
    }

    public void setIcon(Drawable icon) {
        setIcon(icon, false);
    }

    public void setIcon(int resid) {
        setIcon(getContext().getResources().getDrawable(resid), false);
    }

    public void setPressingColorFilter(ColorFilter cf) {
        pressingColorFilter = cf;
    }

    public void setIconColorFilter(ColorFilter cf) {
        iconView.setColorFilter(cf);
    }

    public void clearColorFilter() {
        iconView.clearColorFilter();
        pressingColorFilter = null;
    }

    public void setCurrent(boolean current, boolean onBackground) {
        if (current) {
            showSelection(onBackground);
        } else {
            removeSelection();
        }
    }

    private void showSelection(boolean onBackground) {
        setIndicatorOnBackground(onBackground);
        // The indicator is created once and then reused. If it already exists, it is removed and
        // added again so it ends up as the last child, drawn above the icon and label.
        if (selectionView == null) {
            selectionView = new ImageView(getContext());
            selectionView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            selectionView.setBackgroundResource(R.drawable.app_icon_selection);
        } else {
            removeView(selectionView);
        }
        addView(selectionView);
    }

    private void removeSelection() {
        if (selectionView != null) {
            removeView(selectionView);
            selectionView = null;
        }
    }

    @Override
    protected void drawableStateChanged() {
        // The scale-animation mode is checked first. Any pressed entry in the state set animates
        // the press in; otherwise the press animates out.
        if (pressingScaleAnimation) {
            int[] states = getDrawableState();
            for (int state : states) {
                if (state == android.R.attr.state_pressed) {
                    animatePressed(true);
                    return;
                }
            }
            animatePressed(false);
        } else if (!pressingColorFilterOn || stateful || iconView.getDrawable() == null) {
            super.drawableStateChanged();
        } else {
            int[] states = getDrawableState();
            for (int state : states) {
                if (state == android.R.attr.state_pressed) {
                    // A filter set through setPressingColorFilter takes priority over the built-in
                    // matrix.
                    iconView.getDrawable().setColorFilter(pressingColorFilter != null ? pressingColorFilter : pressedColorFilter);
                    iconView.invalidate();
                    return;
                }
            }
            iconView.getDrawable().clearColorFilter();
            iconView.invalidate();
        }
    }

    public void setPressingColorFilterEnabled(boolean e) {
        pressingColorFilterOn = e;
        // Enabling the filter turns off the scale animation, because drawableStateChanged tests
        // the animation mode first.
        if (e) {
            pressingScaleAnimation = false;
        }
    }

    public void setPressingScaleAnimationEnable(boolean e) {
        pressingScaleAnimation = e;
        if (e) {
            pressingColorFilterOn = false;
        }
    }

    public boolean isPressingColorFilterEnabled() {
        return pressingColorFilterOn;
    }

    /**
     * Remembers the last pressed state, so repeated state changes with no actual toggle do not
     * restart the animation.
     */
    private boolean pressed = false;
    private void animatePressed(boolean pressed) {
        if (this.pressed != pressed) {
            this.pressed = pressed;
            clearAnimation();
            Animation anim = PressAnimationFactory.obtain(pressed);
            setAnimation(anim);
            // The parent is asked to redraw the area this view covers, which makes the newly set
            // animation run.
            invalidateParent();
        }
    }

    private void invalidateParent() {
        if (getParent() != null && getParent() instanceof View) {
            ((View) getParent()).invalidate(getLeft(), getTop(), getRight(), getBottom());
        }
    }

}
