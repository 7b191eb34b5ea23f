/*
 * Negative-button handler for the delete dialog; it forwards the press to the optional callback as
 * onCancel and does nothing else.
 */
package com.norbelor.multiaccount.config;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {

    final AppActions.OperationCallback callback;

    DialogCancelListener(AppActions.OperationCallback cb) {
        callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) callback.onCancel();
    }

}
