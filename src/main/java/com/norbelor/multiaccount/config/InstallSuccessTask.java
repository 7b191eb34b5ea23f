/*
 * Runs on the controller's handler after an install succeeds. It dismisses the progress dialog,
 * shows a success toast, checks the tapped app and every package named in the result, and
 * broadcasts the app-changed action.
 */
package com.norbelor.multiaccount.config;

import android.content.Intent;

import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.util.DialogUtils;
import com.norbelor.multiaccount.util.ToastUtils;

import java.util.List;

class InstallSuccessTask implements Runnable {
    final InstallListener listener;
    final List result;
    InstallSuccessTask(InstallListener listener, List result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        DialogUtils.dismissProgressDialog(listener.controller.progressDialog, listener.controller.getContext());
        ToastUtils.showMessage(listener.controller.getContext(), R.string.global_install_successful);
        // The result may name several packages; setItemChecked pins each of them in both the panel
        // and the adapter list.
        listener.controller.setItemChecked(listener.view, listener.appInfo, result, true);
        listener.controller.getContext().sendBroadcast(new Intent("com.norbelor.multiaccount.APP_CHANGED_ACTION"));
    }
}
