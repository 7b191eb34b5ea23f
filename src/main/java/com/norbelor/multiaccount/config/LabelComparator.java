/*
 * Orders AppInfo objects by label using the collator shared from DisplayUtils; queryInstalledApps
 * sorts with it.
 */
package com.norbelor.multiaccount.config;

import java.util.Comparator;

import com.norbelor.multiaccount.DisplayUtils;
import com.norbelor.multiaccount.appinfo.AppInfo;

class LabelComparator implements Comparator{
    final AppListController controller;

    LabelComparator(AppListController controller) {
        this.controller = controller;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Because this is a raw Comparator, any argument that is not an AppInfo throws
        // ClassCastException here.
        return compareByLabel((AppInfo) lhs, (AppInfo) rhs);
    }

    public int compareByLabel(AppInfo lhs, AppInfo rhs) {
        return DisplayUtils.COLLATOR.compare(lhs.label, rhs.label);
    }
}
