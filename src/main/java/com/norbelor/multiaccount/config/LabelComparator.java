package com.norbelor.multiaccount.config;

import java.util.Comparator;

import com.norbelor.multiaccount.DisplayUtils;
import com.norbelor.multiaccount.appinfo.AppInfo;

/**
 * Orders apps by label using DisplayUtils.COLLATOR rather than comparing the label strings
 * directly.
 */
class LabelComparator implements Comparator{
    final AppListController controller;

    LabelComparator(AppListController controller) {
        this.controller = controller;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByLabel((AppInfo) lhs, (AppInfo) rhs);
    }

    public int compareByLabel(AppInfo clsEntry1, AppInfo clsEntry2) {
        return DisplayUtils.COLLATOR.compare(clsEntry1.label, clsEntry2.label);
    }
}
