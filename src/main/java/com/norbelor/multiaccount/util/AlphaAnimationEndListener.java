/*
 * Turns an animation's end into a deferred call: when the animation ends, the stored runnable is
 * posted to the view's queue, so it runs after the end callback returns. Start and repeat events
 * do nothing.
 */
package com.norbelor.multiaccount.util;

import android.view.View;
import android.view.animation.Animation;

final class AlphaAnimationEndListener implements Animation.AnimationListener {

    final View view;
    final Runnable runnable;

    AlphaAnimationEndListener(View view, Runnable runnable) {
        this.view = view;
        this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posted rather than run inline, as RunOnAnimationEnd does for an Animator.
        view.post(runnable);
    }
}
