/*
 * Dialog button handler that thanks the user with a toast and finishes the rating activity. Which
 * button was pressed is ignored.
 */
package com.norbelor.multiaccount;

import android.content.DialogInterface;

import com.norbelor.multiaccount.util.ToastUtils;

class RatingThanksClickListener implements DialogInterface.OnClickListener {
    final RatingActivity activity;

    RatingThanksClickListener(RatingActivity ratingActivity) {
        this.activity = ratingActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        ToastUtils.showMessage(this.activity, R.string.feedback_msg_thanks);
        this.activity.finish();
    }
}
