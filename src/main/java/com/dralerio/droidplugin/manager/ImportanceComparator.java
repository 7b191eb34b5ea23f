/*
 * Orders running process infos by their importance value, lowest value first.
 */
package com.dralerio.droidplugin.manager;

import android.app.ActivityManager;

import java.util.Comparator;

final class ImportanceComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareImportance((ActivityManager.RunningAppProcessInfo) lhs, (ActivityManager.RunningAppProcessInfo) rhs);
    }

    public int compareImportance(ActivityManager.RunningAppProcessInfo lhs, ActivityManager.RunningAppProcessInfo rhs) {
        // Example: importance 100 against 400 gives -1, so the 100 process sorts first.
        return lhs.importance == rhs.importance ? 0 : lhs.importance > rhs.importance ? 1 : -1;
    }

}
