package com.norbelor.multiaccount.support.hint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norbelor.multiaccount.DisplayUtils;
import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.RatingActivity;

/**
 * The hint's card: a row of stars that fade out from initialStars on, then a hand that moves onto
 * the last star and fills the row again. A tap on a star opens the rating screen with that star.
 */
public class RatingHintView extends FrameLayout implements View.OnClickListener, Runnable {

    int initialStars;
    View[] starFgViews;
    View[] starBgViews;
    View hand;
    View logo;
    /** Counts the polls that wait for the card to be measured. */
    int measurePolls;

    RatingHintView(Context context, RatingHintFactory.HintStyle style, boolean withLogo) {
        super(context);
        initialStars = style.initialStars;
        LayoutInflater.from(context).inflate(R.layout.view_rating_hint, this, true);
        starBgViews = bindStars(R.id.icon_stars_bg);
        starFgViews = bindStars(R.id.icon_stars_fg);
        hand = findViewById(R.id.hint_hand);
        if (withLogo) {
            logo = findViewById(R.id.hint_logo);
            ((ImageView) logo).setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new RatingHintLayoutListener(this, findViewById(R.id.hint_content)));
    }

    private View[] bindStars(int rowId) {
        ViewGroup row = (ViewGroup) findViewById(rowId);
        View[] stars = new View[row.getChildCount()];
        for (int i = 0; i < stars.length; i++) {
            stars[i] = row.getChildAt(i);
            stars[i].setOnClickListener(this);
        }
        return stars;
    }

    void animateHand(int delayMs) {
        int offset = DisplayUtils.dip2px(getContext(), 60.0f);
        TranslateAnimation move = new TranslateAnimation(offset, 0, offset, 0);
        move.setStartOffset(delayMs);
        move.setDuration(600);
        hand.setVisibility(View.VISIBLE);
        hand.startAnimation(move);
        postDelayed(this, delayMs + 600);
    }

    /**
     * The hand has reached the last star: the whole row is filled again.
     */
    @Override
    public void run() {
        for (View star : starFgViews) {
            star.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < starBgViews.length; i++) {
            if (v == starBgViews[i] || v == starFgViews[i]) {
                RatingActivity.show(getContext(), i);
            }
        }
        // Any tap, on a star or beside the card, closes the hint.
        View layer = (View) getParent();
        ((ViewGroup) layer.getParent()).removeView(layer);
    }
}
