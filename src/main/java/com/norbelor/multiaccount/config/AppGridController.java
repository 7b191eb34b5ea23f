/*
 * Drives a three-column grid of the apps PluginManagerClient holds. The items list is shared with
 * the adapter: app entries come first, then the wall entry, then null cells that draw as empty
 * tiles. onCreate registers the package receiver and starts a scan, at once or when
 * PluginManagerClient connects; ApkScanThread builds a new list in the background and
 * ApplyScanResultTask swaps it in on the handler. Between scans, package added and removed
 * broadcasts edit the list cell by cell. Taps launch an app, possibly after a splash round trip,
 * or open the wall, and a long press opens a delete or shortcut menu; onDestroy must pair with
 * onCreate to drop the receiver and connection.
 */
package com.norbelor.multiaccount.config;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.SplashActivity;
import com.norbelor.multiaccount.appinfo.AppInfo;
import com.norbelor.multiaccount.support.mobvista.MobvistaWallHelper;
import com.norbelor.multiaccount.support.stats.StatsReporter;
import com.norbelor.multiaccount.ui.view.AppIconView;
import com.norbelor.multiaccount.util.PackageHelper;
import com.norbelor.multiaccount.util.PackageUtils;
import com.norbelor.multiaccount.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class AppGridController implements ServiceConnection,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Also read directly by VersionUpgradeTask for preferences and the ad config.
     */
    Activity activity;
    /**
     * Set after any package-added broadcast handled without an exception, even when the package
     * was filtered out of the grid. It is read through isPendingHintRate and not cleared in this
     * class.
     */
    private boolean pendingHintRate = false;

    public boolean isPendingHintRate() {
        return pendingHintRate;
    }

    /**
     * Counts the cells before the first null, which, with apps and the wall packed at the front,
     * is the app count plus one for the wall. If the list holds no null at all, or is empty, it
     * returns 0.
     */
    public int getAppSize() {
        try {
            int size = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == null) {
                    size = i;
                    break;
                }
            }
            return size;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Created in onCreate. VersionUpgradeTask calls preloadWall on it and wall clicks call
     * clickWall, so neither may run before onCreate.
     */
    MobvistaWallHelper wallHelper;

    /**
     * Package to launch once the splash screen returns its result.
     */
    private String pendingPackage;


    /**
     * Bound to the looper of the thread that constructs the controller. Scan results, scan
     * restarts and the upgrade task are all posted here, so they touch items and views on that
     * thread.
     */
    Handler handler = new Handler();
    private PackageChangeReceiver packageReceiver = new PackageChangeReceiver();

    /**
     * The same list object the adapter displays, so it is edited in place and followed by
     * notifyDataSetChanged; it is never reassigned.
     */
    List<AppInfo> items = new ArrayList<AppInfo>();

    ArrayAdapter<AppInfo> adapter;

    public AppGridController(Activity activity, GridView grid) {
        this.activity = activity;
        adapter = new AppGridAdapter(activity, items);
        // Three columns matches the row size used in all the padding arithmetic in ApkScanThread,
        // addItem and removeItem.
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);
    }

    public void onCreate() {
        StatsReporter.reportTimerStart("D0G");
        packageReceiver.registerReceiver(getContext());
        // Scan at once if PluginManagerClient reports connected. Otherwise this registers itself, and
        // onServiceConnected starts the scan later.
        if (com.dralerio.droidplugin.g.PluginManagerClient.getInstance().isConnected()) {
            startApkScan();
        } else {
            com.dralerio.droidplugin.g.PluginManagerClient.getInstance().addServiceConnection(this);
        }

        // A stored code of -1 means first run, and a different stored code means an upgrade. For
        // example, stored 12 with 13 installed sets lastVersionCodeChanged, and VersionUpgradeTask
        // later writes 13; stored 13 with 13 installed does nothing.
        int versionCode = PackageHelper.getPackageVersionCode(activity, "com.norbelor.multiaccount");
        boolean lastVersionCodeChanged = false;
        int lastVersionCode = PrefUtils.getIntPref(activity, "pref_last_version_code", -1);
        if (lastVersionCode >= 0 && versionCode != lastVersionCode) {
            lastVersionCodeChanged = true;
        } else if (lastVersionCode < 0) {
            // first run: stored, so that the next version is seen as an upgrade
            PrefUtils.setIntPref(activity, "pref_last_version_code", versionCode);
        }
        // Must exist before VersionUpgradeTask runs. Posting the task also defers it until after
        // onCreate returns.
        wallHelper = MobvistaWallHelper.newInstance(activity, handler);

        handler.post(new VersionUpgradeTask(this, lastVersionCodeChanged, versionCode));
        SplashActivity.initPreloaderIfNecessary(activity);
    }

    /**
     * Undoes both registrations from onCreate. The connection is removed whether or not onCreate
     * had to add it.
     */
    public void onDestroy() {
        com.dralerio.droidplugin.g.PluginManagerClient.getInstance().removeServiceConnection(this);
        packageReceiver.unregisterReceiver(getContext());
    }

    public Context getContext() {
        return activity;
    }

    /**
     * The connection stays registered until onDestroy, so each connect posts a fresh scan. The
     * post moves the scan start onto the handler's thread.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        handler.post(new LoadAppsTask(this));
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. Any result for the splash request launches the pending
        // package.
        if (requestCode == SplashActivity.SPLASH_REQUEST_CODE && !TextUtils.isEmpty(pendingPackage)) {
            AppActions.doStartActivity(activity, pendingPackage);
            // Cleared so that a later splash result does not relaunch the same app.
            pendingPackage = null;
        }
    }

    /**
     * Null cells do nothing, and only a wall entry of type TYPE_APPWALL opens the wall. For an
     * app, when SplashActivity.show returns true, the package is parked in pendingPackage and
     * launched from onActivityResult; otherwise it launches at once.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo appInfo = adapter.getItem(position);
        if (appInfo == null) return;
        if (appInfo.appWall) {
            // 进入应用墙
            StatsReporter.reportUsage("D0C");
            AppInfo.AppWallInfo appWallInfo = (AppInfo.AppWallInfo) appInfo;
            if (appWallInfo.type == AppInfo.AppWallInfo.TYPE_APPWALL) {
                wallHelper.clickWall();
            }
            return;
        } else {
            StatsReporter.reportStat("D0A", "0");
            if (SplashActivity.show(activity)) {
                pendingPackage = appInfo.packageInfo.packageName;
            } else {
                AppActions.doStartActivity(activity, appInfo.packageInfo.packageName);
            }
        }

    }

    /**
     * Returns false for empty cells and the wall so the long press is not consumed. For an app,
     * the menu anchors on the icon view when the cell has one, else on the whole cell.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo appInfo = adapter.getItem(position);
        if (appInfo == null) return false;
        if (appInfo.appWall) return false;
        StatsReporter.reportUsage("D05");
        View anchor = view.findViewById(R.id.icon_view);
        if (anchor == null) anchor = view;
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new AppMenuClickListener(this, appInfo));
        popupMenu.show();
        return true;
    }

    /**
     * Each call starts a new thread. Overlapping scans each post their own result, and the last
     * one posted replaces the list last.
     */
    final void startApkScan() {
        new ApkScanThread(this, "ApkScanner").start();
    }

    /**
     * Places a new app in the first empty cell, or appends it if there is none, then keeps the
     * wall after every app and a spare empty row at the end.
     */
    private void addItem(AppInfo itemToAdd) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            items.set(index, itemToAdd);
        } else {
            items.add(itemToAdd);
            index = items.size() - 1;
        }
        int wallIndex = -1;
        int lastIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            AppInfo item = items.get(i);
            if (item == null) continue;
            if (item.appWall) {
                wallIndex = i;
            } else {
                lastIndex = i;
            }
        }
        // The new app usually lands in the cell just after the wall. Swapping moves the wall
        // behind it, so `index` now holds the wall. Before the first scan there is no wall yet.
        if (wallIndex >= 0 && wallIndex < lastIndex) {
            AppInfo temp = items.get(wallIndex);
            items.set(wallIndex, items.get(lastIndex));
            items.set(lastIndex, temp);
        }
        // If the filled cell is in the last row, another empty row is appended. With 18 cells, an
        // app landing at index 15 adds three nulls, giving 21, while one landing at index 3 adds
        // none. Before any scan, the first add leaves one app plus three nulls.
        if (index >= items.size() - 3) {
            items.add(null);
            items.add(null);
            items.add(null);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the first app with this package name and appends a null so the list keeps its
     * length. An unknown name changes nothing.
     */
    private void removeItem(String pkg) {
        AppInfo itemToDelete = null;
        for (int i = 0; i < items.size(); i++) {
            AppInfo item = items.get(i);
            if (item == null) continue;
            if (TextUtils.equals(item.packageInfo.packageName, pkg)) {
                itemToDelete = item;
                break;
            }
        }
        if (itemToDelete != null) {
            items.remove(itemToDelete);
            items.add(null);
            // Trims a trailing empty row once there are more than 18 cells and the cell six from
            // the end is empty. For example, 21 cells whose last six are null drop to 18, while at
            // 18 or fewer nothing is trimmed, keeping the six-row minimum the scan sets.
            if (items.size() > 6 * 3 && items.get(items.size() - 6) == null) {
                items.remove(items.size() - 1);
                items.remove(items.size() - 1);
                items.remove(items.size() - 1);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Listens for the plugin package add and remove actions, which carry the package name in a
     * package: data URI. registerReceiver without a handler delivers onReceive on the main thread.
     */
    private class PackageChangeReceiver extends BroadcastReceiver {

        void registerReceiver(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dralerio.doirplugin.PACKAGE_ADDED");
            filter.addAction("com.dralerio.doirplugin.PACKAGE_REMOVED");
            filter.addDataScheme("package");
            context.registerReceiver(this, filter);
        }

        void unregisterReceiver(Context context) {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dralerio.doirplugin.PACKAGE_ADDED".equals(intent.getAction())) {
                // Any failure in the lookup or in building the AppInfo drops the event and leaves
                // pendingHintRate unchanged.
                try {
                    PackageManager pm = getContext().getPackageManager();
                    // The package name is the scheme-specific part of the package: URI.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    PackageInfo packageInfo = com.dralerio.droidplugin.g.PluginManagerClient.getInstance().getPackageInfo(packageName, 0);
                    // These are the same filters the full scan uses: known to PluginManagerClient, not ignored,
                    // and with a launchable main intent.
                    if (packageInfo != null
                            && !PackageListManager.getIgnoredPackages().contains(packageInfo.packageName)
                            && PackageUtils.getLaunchMainIntentForPackage(getContext(), packageInfo.packageName) != null) {
                        AppInfo info = new AppInfo(pm, packageInfo, packageInfo.applicationInfo.publicSourceDir);
                        addItem(info);
                    }
                    pendingHintRate = true;
                } catch (Throwable e) {
                }
            } else if ("com.dralerio.doirplugin.PACKAGE_REMOVED".equals(intent.getAction())) {
                String packageName = intent.getData().getSchemeSpecificPart();
                removeItem(packageName);
            }
        }
    }

    /**
     * Cells come from the shared items list. A null item renders as a blank tile but still gets
     * its background.
     */
    private class AppGridAdapter extends ArrayAdapter<AppInfo> {

        public AppGridAdapter(Context context, List<AppInfo> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.app_icon, null);
            }
            AppIconView appIcon = (AppIconView) convertView.findViewById(R.id.icon_view);
            AppInfo appInfo = getItem(position);

            if (appInfo != null) {
                appIcon.setIcon(appInfo.icon);
                appIcon.setText(appInfo.label);
            } else {
                appIcon.setIcon(null);
                appIcon.setText(null);
            }
            ImageView bg = (ImageView) convertView.findViewById(R.id.icon_bg);
            // Backgrounds cycle every nine positions, a 3x3 pattern that repeats every three rows.
            // Position 10 gives 10 % 9 = 1, so it gets app_bg_2, the same as position 1.
            if (position % 9 == 0) {
                bg.setImageResource(R.drawable.app_bg_1);
            } else if (position % 9 == 1) {
                bg.setImageResource(R.drawable.app_bg_2);
            } else if (position % 9 == 2) {
                bg.setImageResource(R.drawable.app_bg_3);
            } else if (position % 9 == 3) {
                bg.setImageResource(R.drawable.app_bg_4);
            } else if (position % 9 == 4) {
                bg.setImageResource(R.drawable.app_bg_5);
            } else if (position % 9 == 5) {
                bg.setImageResource(R.drawable.app_bg_6);
            } else if (position % 9 == 6) {
                bg.setImageResource(R.drawable.app_bg_7);
            } else if (position % 9 == 7) {
                bg.setImageResource(R.drawable.app_bg_8);
            } else if (position % 9 == 8) {
                bg.setImageResource(R.drawable.app_bg_9);
            }
            // The tag holds the cell's AppInfo, or null for an empty cell.
            convertView.setTag(appInfo);
            return convertView;
        }

    }

}
