/*
 * Handles the long-press menu for one app cell. Delete opens the confirm dialog with no result
 * callback, and send-to-desktop pins a shortcut. It returns true for every item, so any click
 * counts as handled.
 */
package com.norbelor.multiaccount.config;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.appinfo.AppInfo;
import com.norbelor.multiaccount.support.stats.StatsReporter;

class AppMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Only getContext() is used from the controller.
     */
    AppGridController owner;
    AppInfo item;

    AppMenuClickListener(AppGridController owner, AppInfo appInfo) {
        this.owner = owner;
        item = appInfo;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.popup_delete: {
                StatsReporter.reportUsage("D07");
                AppActions.doUninstall(owner.getContext(), item, null);
                break;
            }
            case R.id.popup_send_to_desktop: {
                StatsReporter.reportUsage("D06");
                AppActions.sendShortcut(owner.getContext(), item);
                break;
            }
        }
        return true;
    }
}
