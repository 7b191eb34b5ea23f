/*
 * Finishes the ShareProxyActivity passed at construction whenever the dialog it is attached to is
 * dismissed.
 */
package com.qihoo.view;

import android.content.DialogInterface;

class DismissFinishListener implements DialogInterface.OnDismissListener {

    final ShareProxyActivity owner;

    DismissFinishListener(ShareProxyActivity activity) {
        owner = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.finish();
    }
}
