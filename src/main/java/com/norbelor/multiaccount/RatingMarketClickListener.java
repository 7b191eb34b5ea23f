/*
 * Dialog button handler that sends the user to this app's store listing, then shows a toast and
 * closes the rating activity.
 */
package com.norbelor.multiaccount;

import android.content.DialogInterface;

import com.norbelor.multiaccount.util.PackageHelper;
import com.norbelor.multiaccount.util.ToastUtils;

class RatingMarketClickListener implements DialogInterface.OnClickListener {
    final RatingActivity activity;

    RatingMarketClickListener(RatingActivity ratingActivity) {
        this.activity = ratingActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // When launchMarketIntentIfNecessary returns false, the app intent for the same package is
        // launched instead. The toast and finish() follow in both cases.
        if (!PackageHelper.launchMarketIntentIfNecessary(this.activity, "com.norbelor.multiaccount", null)) {
            PackageHelper.launchAppIntent(this.activity, "com.norbelor.multiaccount");
        }
        ToastUtils.showMessage(this.activity, R.string.rating_page_jumptoappstore_toast);
        this.activity.finish();
    }
}
