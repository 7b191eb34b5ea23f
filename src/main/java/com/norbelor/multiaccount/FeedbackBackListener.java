/*
 * Click listener that routes any click on its view to the feedback screen's back handling.
 */
package com.norbelor.multiaccount;

import android.view.View;

class FeedbackBackListener implements View.OnClickListener {

    final FeedbackActivity activity;

    FeedbackBackListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
