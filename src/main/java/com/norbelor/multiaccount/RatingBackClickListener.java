/*
 * Click listener that makes a view act like the back key by calling the rating activity's
 * onBackPressed.
 */
package com.norbelor.multiaccount;

import android.view.View;

class RatingBackClickListener implements View.OnClickListener {
    final RatingActivity activity;

    RatingBackClickListener(RatingActivity ratingActivity) {
        this.activity = ratingActivity;
    }

    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
