/*
 * Handles a delete dialog cancelled by a back press or outside tap, forwarding it to the optional
 * callback's onCancel.
 */
package com.norbelor.multiaccount.config;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {

    final AppActions.OperationCallback callback;

    DialogDismissListener(AppActions.OperationCallback cb) {
        callback = cb;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null) callback.onCancel();
    }
}
