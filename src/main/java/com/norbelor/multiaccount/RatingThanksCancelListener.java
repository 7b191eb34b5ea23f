/*
 * Handles the rating dialog being cancelled. It shows the thanks toast and finishes the rating
 * activity, the same result as RatingThanksClickListener gives for a button press.
 */
package com.norbelor.multiaccount;

import android.content.DialogInterface;

import com.norbelor.multiaccount.util.ToastUtils;

class RatingThanksCancelListener implements DialogInterface.OnCancelListener {
    final RatingActivity activity;

    RatingThanksCancelListener(RatingActivity ratingActivity) {
        this.activity = ratingActivity;
    }

    public void onCancel(DialogInterface dialog) {
        ToastUtils.showMessage(this.activity, R.string.feedback_msg_thanks);
        this.activity.finish();
    }
}
