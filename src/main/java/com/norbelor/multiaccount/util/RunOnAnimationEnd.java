/*
 * Listener that, when an animation ends, posts a runnable to the view's queue and detaches itself
 * from the view's animator.
 */
package com.norbelor.multiaccount.util;

import android.animation.Animator;
import android.view.View;

final class RunOnAnimationEnd implements Animator.AnimatorListener {

    final View view;
    final Runnable runnable;

    RunOnAnimationEnd(View view, Runnable runnable) {
      this.view = view;
      this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      view.post(runnable);
      // Clearing the listener stops later animate() calls on this view from running the runnable
      // again.
      view.animate().setListener(null);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

  };
