package com.norbelor.multiaccount.support.hint;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * On the hint's first layout, waits until the card is measured, places the hand on the last star
 * and then starts the fade-out of the stars.
 */
class RatingHintLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener, Runnable {

    final RatingHintView hintView;
    final View contentView;
    final Handler handler = new Handler(Looper.getMainLooper());

    RatingHintLayoutListener(RatingHintView hintView, View contentView) {
        this.hintView = hintView;
        this.contentView = contentView;
    }

    @Override
    public void onGlobalLayout() {
        hintView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        handler.post(new MeasureWaitRunnable(this, this));
    }

    @Override
    public void run() {
        new HintPositioner(this).run();
        handler.postDelayed(new FadeOutStarsRunnable(hintView), 800);
    }
}
