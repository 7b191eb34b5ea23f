/*
 * Static actions on an app in the grid: pinning a launcher shortcut, launching it through
 * PluginManagerClient, confirming and deleting it, and installing host packages into
 * PluginManagerClient. Results reach the caller through OperationCallback, which this file
 * null-checks before every use and hands to the dialog listeners and install callbacks that report
 * the outcome later. installMissingPackagesFrom and InstallCallback call each other, so a batch
 * install advances by one package per finished install.
 */
package com.norbelor.multiaccount.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;

import com.norbelor.multiaccount.AddAppActivity;
import com.norbelor.multiaccount.DisplayUtils;
import com.norbelor.multiaccount.DispatchActivity;
import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.appinfo.AppInfo;
import com.norbelor.multiaccount.support.stats.StatsReporter;
import com.norbelor.multiaccount.util.ToastUtils;

import java.util.List;

public class AppActions {

    /**
     * Package name of the last app launched through doStartActivity. It is set only when a launch
     * intent was found, just before the start is sent, and is not cleared in this class.
     */
    public static String mLastOpenApp = null;

    /**
     * Result sink for the uninstall and install flows. onSuccess and onFailed carry the package
     * names that succeeded, or null where the flow keeps no list, and onCancel fires when the user
     * backs out of the delete dialog.
     */
    public interface OperationCallback {
        void onSuccess(List<String> result);

        void onCancel();

        void onFailed(List<String> result);
    }

    /**
     * Broadcasts the legacy launcher install-shortcut intent, labelled with the app's label. The
     * shortcut points at DispatchActivity with the package name in extra_package_name, so tapping
     * it goes through this app rather than starting the package directly. The duplicate extra is
     * false, so the launcher is asked not to add a second copy.
     */
    public static void sendShortcut(Context context, AppInfo info) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("android.intent.extra.shortcut.NAME", info.label);
        intent.putExtra("duplicate", false);
        Intent startIntent = new Intent("android.intent.action.MAIN").setComponent(new ComponentName(context, DispatchActivity.class));
        startIntent.putExtra("extra_package_name", info.packageInfo.packageName);
        intent.putExtra("android.intent.extra.shortcut.INTENT", startIntent);

        try {
            // The icon is composed on a 52 dp square: the background at full size, then the app
            // icon inset by 3 dp on each side, then the foreground at its intrinsic size from the
            // top-left corner. If size were 104 px and margin 6 px, the app icon would span 6 to
            // 98 on both axes.
            int size = DisplayUtils.dip2px(context, 52);
            int margin = DisplayUtils.dip2px(context, 3);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable bg = context.getResources().getDrawable(R.drawable.shortcut_icon_bg);
            bg.setBounds(0, 0, size, size);
            bg.draw(canvas);
            Drawable icon = info.icon;
            icon.setBounds(margin, margin, size - margin, size - margin);
            icon.draw(canvas);
            Drawable fg = context.getResources().getDrawable(R.drawable.shortcut_icon_fg);
            fg.setBounds(0, 0, fg.getIntrinsicWidth(), fg.getIntrinsicHeight());
            fg.draw(canvas);
            intent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
        } catch (Throwable e) {
            // Any failure while drawing, such as a null app icon, falls back to the launcher icon,
            // sent as a resource reference instead of a bitmap.
            Parcelable parcelable = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher);
            intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", parcelable);
        }

        context.sendBroadcast(intent);
    }

    /**
     * Launches an app only if PluginManagerClient lists it as installed. Otherwise it shows a toast and opens
     * AddAppActivity. If the lookup throws, nothing happens.
     */
    public static void doStartActivity(Context context, String pkgName) {
        try {
            List<PackageInfo> installedPkgs = com.dralerio.droidplugin.g.PluginManagerClient.getInstance().getInstalledPackages(0);
            boolean isInstall = false;
            for (PackageInfo packageInfo : installedPkgs) {
                if (packageInfo.packageName.equals(pkgName)) {
                    isInstall = true;
                    break;
                }
            }
            if (!isInstall) {
                ToastUtils.showMessage(context, R.string.error_app_not_install_now);
                context.startActivity(new Intent(context, AddAppActivity.class));
                return;
            }


        } catch (Exception e) {
            return;
        }
        // The host's launch intent is tried first, then PluginManagerClient's. Either way, the start goes through
        // PluginManagerClient.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            intent = com.dralerio.droidplugin.g.PluginManagerClient.getInstance().getLaunchIntentForPackage(pkgName);
        }
        // When neither source has a launch intent, the method returns without feedback and
        // mLastOpenApp is left unchanged.
        if (intent != null) {
            StatsReporter.reportStat("D0K", pkgName);
            mLastOpenApp = pkgName;
            // NEW_TASK is needed because the context passed in need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            com.dralerio.droidplugin.g.PluginManagerClient.getInstance().startActivityByService(intent, null, -1, null);
        }
    }

    /**
     * Shows a confirm dialog in which only the positive button deletes, through
     * DeleteConfirmListener. The negative button and a back press or outside tap both lead to
     * onCancel, so a caller with a callback hears about either way of backing out.
     */
    public static void doUninstall(Context context, AppInfo info, OperationCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_confirm_delete_title);
        String message = context.getString(R.string.dialog_confirm_delete_desc, info.label);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.global_delete, new DeleteConfirmListener(context, callback, info));
        builder.setNegativeButton(android.R.string.cancel, new DialogCancelListener(callback));
        builder.setOnCancelListener(new DialogDismissListener(callback));
        builder.show();
    }

    /**
     * Entry point for a batch install, starting the walk at index 0. successPackages is appended
     * to in place and is the same list later handed to onSuccess or onFailed.
     */
    final static void installMissingPackages(Context context, List<String> pendingPackages,
                                             OperationCallback callback, List<String> successPackages) {
        installMissingPackagesFrom(context, pendingPackages, 0, callback, successPackages);
    }

    /**
     * Walks `pendingPackages` from `startIndex`, one package at a time. Packages PluginManagerClient already has
     * count as successes. Others are installed from the host, and InstallCallback resumes at the
     * next index. Packages found nowhere are skipped without being recorded. onSuccess fires once
     * at the end, even if some were skipped. An exception stops the walk with onFailed and the
     * successes so far.
     */
    static void installMissingPackagesFrom(Context context, List<String> pendingPackages,
                                           int startIndex, OperationCallback callback, List<String> successPackages) {
        // Past the last index, the accumulated list is reported. An empty pending list reports
        // onSuccess at once with successPackages unchanged.
        if (startIndex >= pendingPackages.size()) {
            if (callback != null) callback.onSuccess(successPackages);
            return;
        }
        try {
            String packageName = pendingPackages.get(startIndex);
            PackageInfo virtualInfo = com.dralerio.droidplugin.g.PluginManagerClient.getInstance().getPackageInfo(packageName, 0);
            // An already-present package is recorded and the walk continues synchronously, so a
            // run of such packages nests one call per package. For [a, b, c] with a present and b
            // not, a is recorded, b's install starts and this call returns; c is handled only when
            // InstallCallback reports b finished.
            if (virtualInfo != null) {
                successPackages.add(packageName);
                installMissingPackagesFrom(context, pendingPackages,
                        startIndex + 1, callback, successPackages);
                return;
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo hostInfo = null;
            try {
                hostInfo = com.dralerio.droidplugin.g.PluginManagerClient.getInstance().getPackageInfo(packageName, 0);
            } catch (Throwable e) {
            }
            if (hostInfo == null) {
                try {
                    hostInfo = pm.getPackageInfo(packageName, 0);
                } catch (Throwable e) {
                }
            }
            // The walk pauses here. InstallCallback carries startIndex so it can resume at
            // startIndex + 1 whether or not the install succeeded.
            if (hostInfo != null) {
                com.dralerio.droidplugin.g.PluginManagerClient.getInstance().installPackageFromSys(hostInfo, new InstallCallback(
                        packageName, successPackages, context, pendingPackages, startIndex, callback));
            } else {
                installMissingPackagesFrom(context, pendingPackages,
                        startIndex + 1, callback, successPackages);
            }
        } catch (Throwable e) {
            if (callback != null) callback.onFailed(successPackages);
        }
    }


    /**
     * Starts installing the app's package from the system into PluginManagerClient, marking the
     * AppInfo as installing before the call. The outcome normally arrives through
     * PackageInstallListener; onFailed(null) here covers only a call that throws.
     */
    public static void doInstall(Context context, AppInfo info, OperationCallback callback) {
        info.installing = true;
        try {
            StatsReporter.reportStat("D0I", info.packageInfo.packageName);
            StatsReporter.reportTimerStart("D0F");
            com.dralerio.droidplugin.g.PluginManagerClient.getInstance().installPackageFromSys(info.packageInfo, new PackageInstallListener(info, context, callback));
        } catch (Throwable e) {
            if (callback != null) callback.onFailed(null);
        }
    }
}
