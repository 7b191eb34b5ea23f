/*
 * Hides every foreground star from index initialStars onward with a fast fade-out, then calls
 * animateHand(300) on the same hint view.
 */
package com.norbelor.multiaccount.support.hint;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.norbelor.multiaccount.R;

class FadeOutStarsRunnable implements Runnable {

    final RatingHintView view;

    FadeOutStarsRunnable(RatingHintView view) {
        this.view = view;
    }
    @Override
    public void run() {
        for (int i = view.initialStars; i < view.starFgViews.length; i++) {
            // The view is made INVISIBLE before the fade starts, so the star stays hidden once the
            // animation ends.
            view.starFgViews[i].setVisibility(View.INVISIBLE);
            view.starFgViews[i].startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out_fast));
        }
        view.animateHand(300);
    }

}
