/*
 * Moves the hand view to a fixed offset from the last background star by turning screen
 * coordinates into margins relative to the hand's parent. When the hint view has a logo, it also
 * puts a center-cropped background image under all other children, sized to the measured content
 * view.
 */
package com.norbelor.multiaccount.support.hint;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norbelor.multiaccount.DisplayUtils;
import com.norbelor.multiaccount.R;

class HintPositioner implements Runnable {

    final RatingHintLayoutListener holder;

    HintPositioner(RatingHintLayoutListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        int[] hintPos = new int[2];
        holder.hintView.starBgViews[holder.hintView.starBgViews.length - 1].getLocationOnScreen(hintPos);
        int[] pos = new int[2];
        ((View)holder.hintView.hand.getParent()).getLocationOnScreen(pos);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.hintView.hand.getLayoutParams();
        // Subtracting the parent's screen position makes the margin relative to the parent. For
        // example, a star at x=400 and a parent at x=100 give 300 plus 11.5dp in pixels.
        lp.leftMargin = hintPos[0] - pos[0] + DisplayUtils.dip2px(holder.hintView.getContext(), 11.5f);
        lp.topMargin = hintPos[1] - pos[1] + DisplayUtils.dip2px(holder.hintView.getContext(), 15.0f);
        holder.hintView.hand.setLayoutParams(lp);
        if (holder.hintView.logo != null) {
            View contentBg = new ImageView(holder.hintView.getContext());
            ((ImageView)contentBg).setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((ImageView)contentBg).setImageResource(R.drawable.dialog_rating_dialog_bg);
            // Index 0 places the image behind the existing children. Its size comes from the
            // content view's measured size, so the content view must already have been measured.
            holder.hintView.addView(contentBg, 0, new FrameLayout.LayoutParams(holder.contentView.getMeasuredWidth(), holder.contentView.getMeasuredHeight()));
        }
    }

}
