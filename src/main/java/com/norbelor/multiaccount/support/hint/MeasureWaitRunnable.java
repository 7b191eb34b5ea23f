package com.norbelor.multiaccount.support.hint;

class MeasureWaitRunnable implements Runnable {

    final RatingHintLayoutListener holder;
    final Runnable action;

    MeasureWaitRunnable(RatingHintLayoutListener holder, Runnable action) {
        this.holder = holder;
        this.action = action;
    }
    @Override
    public void run() {
        // Each poll increments measurePolls. Once it reaches 100, polling stops without running the
        // action.
        holder.hintView.measurePolls++;
        if (holder.hintView.measurePolls < 100) {
            // Wait until the content view is measured
            if (holder.contentView.getMeasuredWidth() != 0 && holder.contentView.getMeasuredHeight() != 0) {
                action.run();
            } else {
                // Polls again every 100 ms until both measured dimensions are non-zero.
                holder.handler.postDelayed(this, 100L);
            }
        }
    }

}
