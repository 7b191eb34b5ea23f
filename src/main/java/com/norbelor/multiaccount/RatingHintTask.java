/*
 * Deferred task that shows the normal-style rating hint on the main activity, only if that
 * activity is not paused when the task runs.
 */
package com.norbelor.multiaccount;

import com.norbelor.multiaccount.support.hint.RatingHintFactory;

class RatingHintTask implements Runnable {
    final MainActivity activity;

    RatingHintTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void run() {
        if (!this.activity.paused) {
            RatingHintFactory.showRatingHint(this.activity, RatingHintFactory.HintStyle.NORMAL, true);
        }
    }
}
