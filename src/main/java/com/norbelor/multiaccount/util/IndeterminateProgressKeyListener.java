/*
 * Returns true for the Search key so the indeterminate progress dialog consumes it, and returns
 * false for all other keys.
 */
package com.norbelor.multiaccount.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class IndeterminateProgressKeyListener implements
        DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
            return true;
        default:
            return false;
        }
    }

}
