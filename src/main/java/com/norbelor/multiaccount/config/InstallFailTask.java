/*
 * Runs on the controller's handler after an install fails. It dismisses the progress dialog and
 * shows a failure toast. If the result still names packages, it marks them as checked and
 * broadcasts the app-changed action.
 */
package com.norbelor.multiaccount.config;

import android.content.Intent;

import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.util.DialogUtils;
import com.norbelor.multiaccount.util.ToastUtils;

import java.util.List;

class InstallFailTask implements Runnable{
    final InstallListener listener;
    final List result;

    InstallFailTask(InstallListener listener, List result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        DialogUtils.dismissProgressDialog(listener.controller.progressDialog, listener.controller.getContext());
        ToastUtils.showMessage(listener.controller.getContext(), R.string.global_install_failed);
        if (result != null && !result.isEmpty()) {
            // A null AppInfo makes setItemChecked touch only the packages named in the result, not
            // the tapped app.
            listener.controller.setItemChecked(listener.view, null, result, true);
            listener.controller.getContext().sendBroadcast(new Intent("com.norbelor.multiaccount.APP_CHANGED_ACTION"));
        }
    }
}
