/*
 * Builds and drives a screen that lists installed, launchable apps. Tapping an app installs it
 * into the plugin manager, or uninstalls it if it is already there, and each row's checkbox shows
 * whether the app is present. Once the plugin manager client is connected, startLoad shows a
 * progress dialog and starts LoadAppsThread, which calls queryInstalledApps and then onAppsLoaded.
 * onAppsLoaded splits the apps into a recommended panel and an adapter-backed list, then posts
 * ShowListTask to the handler. The apps list, the installedPackages snapshot and the pending
 * fields are shared with the task and listener classes of this package, so that a package passed
 * to the constructor is clicked or scrolled to once the list appears.
 */
package com.norbelor.multiaccount.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.multiaccount.DisplayUtils;
import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.appinfo.AppInfo;
import com.norbelor.multiaccount.util.DialogUtils;
import com.norbelor.multiaccount.util.PackageUtils;
import com.norbelor.multiaccount.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Serves as a service connection, so loading can start once the plugin manager connects, and as
 * the click listener for the confirm button and for every app row, whether in the panel or in the
 * adapter.
 */
public class AppListController implements ServiceConnection, View.OnClickListener{
    private Context context;
    private View confirmButton;

    /**
     * Stays null until ShowListTask builds it from the non-recommended apps; setItemChecked calls
     * notifyDataSetChanged on it.
     */
    ArrayAdapter<AppInfo> adapter;
    /**
     * Header container for recommended rows; its children are rows tagged with their AppInfo, plus
     * untagged divider views.
     */
    ViewGroup recommendPanel;
    View rootView;
    ListView listView;
    /**
     * Bound to the looper of the thread that constructs the controller; every UI task in this
     * package is posted here.
     */
    Handler handler = new Handler();
    /**
     * Every loaded app that is not forbidden, recommended and other alike, in label order;
     * onAppsLoaded refills it.
     */
    private List<AppInfo> apps = new ArrayList<>();
    /**
     * Packages already in the plugin manager at load time, appWall entries excluded;
     * isAnythingChanged compares the current pinned flags against this snapshot.
     */
    private Set<String> installedPackages = new HashSet<>();

    /**
     * One slot shared by the loading and installing dialogs; the tasks dismiss whichever dialog
     * was stored last.
     */
    ProgressDialog progressDialog;
    /**
     * Package to act on after loading; it is cleared when it turns out to be pinned already or
     * once its row has been clicked.
     */
    String pendingPackage;

    /**
     * Index of the pending package within the other-apps list, or -1 when there is none;
     * ScrollPendingTask adds one for the header.
     */
    int pendingPosition = -1;
    View pendingView;
    public AppListController(Context context, View rootView, boolean intro, String pkg){
        this.context = context;
        this.rootView = rootView;
        pendingPackage = pkg;

        listView = (ListView)rootView.findViewById(R.id.all_apps);
        View header = LayoutInflater.from(getContext()).inflate(R.layout.activity_add_app_header, null);
        // The header is added as non-selectable and takes list position 0, so every adapter index
        // is shifted by one in the ListView.
        listView.addHeaderView(header, null, false);
        View footer = new View(getContext());
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getContext(), 62)));
        listView.addFooterView(footer);

        recommendPanel = (ViewGroup)header.findViewById(R.id.panel_recommend);
        recommendPanel.setVisibility(View.GONE);

        // The whole screen stays hidden until ShowListTask has filled it.
        this.rootView.setVisibility(View.GONE);

        View addView = rootView.findViewById(R.id.add_app_description);
        View introView = rootView.findViewById(R.id.intro_app_description);
        if(intro){
            addView.setVisibility(View.GONE);
            introView.setVisibility(View.VISIBLE);
        } else {
            addView.setVisibility(View.VISIBLE);
            introView.setVisibility(View.GONE);
        }

        confirmButton = rootView.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Loads at once if the client is already connected; otherwise it registers this object, so
     * that onServiceConnected starts the load later.
     */
    public void onCreate(){
        if (com.dralerio.droidplugin.g.PluginManagerClient.getInstance().isConnected()) {
            startLoad();
        } else {
            com.dralerio.droidplugin.g.PluginManagerClient.getInstance().addServiceConnection(this);
        }
    }

    /**
     * Unregisters the connection listener that onCreate may have added.
     */
    public void onDestroy(){
        com.dralerio.droidplugin.g.PluginManagerClient.getInstance().removeServiceConnection(this);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Posting moves startLoad, which shows a dialog, onto the handler's thread instead of the
        // thread that delivers the callback.
        handler.post(new OnConnectedTask(this));
    }

    final void startLoad() {
        // LoadAppsThread dismisses this dialog in a finally block, so it closes even if loading
        // throws.
        progressDialog = DialogUtils.showProgressDialog(getContext(), getContext().getString(R.string.global_loading), true, false);
        new LoadAppsThread(this, "ApkScanner").start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Confirm is enabled only when at least one loaded app is pinned; with no apps loaded it stays
     * disabled.
     */
    final void updateConfirmButton() {
        boolean enabled = false;
        for (AppInfo appInfo : apps) {
            if (appInfo.pinned) {
                enabled = true;
                break;
            }
        }
        confirmButton.setEnabled(enabled);
    }

    /**
     * Sets appInfo's pinned flag and updates the checkbox of its row directly, or refreshes the
     * whole adapter when the view has no checkbox. It then pins every app named in packages, both
     * in the panel and in apps, and finally updates the confirm button. Example: packages [a, b]
     * where only b is loaded pins b and triggers one adapter refresh.
     */
    final void setItemChecked(View view, AppInfo appInfo, List<String> packages, boolean checked) {
        if (appInfo != null) {
            appInfo.pinned = checked;
            CheckBox chk = null;
            if (view != null) {
                View tmp = view.findViewById(R.id.checkbox);
                if (tmp != null && tmp instanceof CheckBox) {
                    chk = (CheckBox)tmp;
                }
            }
            if (chk != null) {
                chk.setChecked(appInfo.pinned);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // Packages in this list are always marked pinned, whatever the checked argument says.
        if (packages != null && !packages.isEmpty()) {
            boolean otherListChanged = false;
            // Panel rows are plain views, not adapter items, so each matching checkbox has to be
            // set by hand.
            for (int i = 0; i < recommendPanel.getChildCount(); i++) {
                View child = recommendPanel.getChildAt(i);
                Object tag = child.getTag();
                if (tag instanceof AppInfo) {
                    AppInfo info = (AppInfo)tag;
                    if (packages.contains(info.packageInfo.packageName)) {
                        info.pinned = true;
                        View checkView = child.findViewById(R.id.checkbox);
                        if (checkView instanceof CheckBox) {
                            ((CheckBox)checkView).setChecked(info.pinned);
                        }
                    }
                }
            }
            // apps also holds the recommended entries, so a match there sets otherListChanged as
            // well.
            for (AppInfo info : apps) {
                if (packages.contains(info.packageInfo.packageName)) {
                    info.pinned = true;
                    otherListChanged = true;
                }
            }
            if (otherListChanged) {
                adapter.notifyDataSetChanged();
            }
        }
        updateConfirmButton();
    }

    @Override
    public void onClick(View v) {
        // Confirm behaves like the back key when the context is an Activity.
        if (v.getId() == R.id.confirm_btn) {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity)getContext();
                activity.onBackPressed();
            }
        } else if (v.getTag() instanceof AppInfo) {
            final AppInfo info = (AppInfo)v.getTag();
            // Taps are ignored while this app is being installed.
            if (info.installing) {
                return;
            }
            if (!com.dralerio.droidplugin.g.PluginManagerClient.getInstance().isConnected()) {
                ToastUtils.showMessage(getContext(), R.string.global_operating);
                return;
            }
            // An unpinned app gets installed, unless the plugin manager already returns package
            // info for it, in which case it is only checked. A pinned app gets uninstalled.
            if (!info.pinned) {
                try {
                    if (com.dralerio.droidplugin.g.PluginManagerClient.getInstance().getPackageInfo(info.packageInfo.packageName, 0)!= null) {
                        ToastUtils.showMessage(getContext(), R.string.global_install_successful);
                        setItemChecked(v, info, null, true);
                    } else {
                        // The dialog is stored in progressDialog so that InstallListener and its
                        // tasks can dismiss it.
                        progressDialog = DialogUtils.showProgressDialog(getContext(), getContext().getString(R.string.global_installing), true, false);
                        AppActions.doInstall(getContext(), info, new InstallListener(this, v, info));
                    }
                } catch (Throwable e) {
                    // A throw from the lookup or from starting the install closes the dialog and
                    // reports the failure.
                    DialogUtils.dismissProgressDialog(progressDialog, getContext());
                    ToastUtils.showMessage(getContext(), R.string.global_install_failed);
                }
            } else {
                try {
                    AppActions.doUninstall(getContext(), info, new UninstallListener(this, v, info));
                } catch (Throwable e) {
                    ToastUtils.showMessage(getContext(), R.string.global_delete_failed);
                }
            }
        }
    }

    /**
     * Runs on the loader thread. It keeps installed packages that are not ignored and that have a
     * main launch intent, wraps each one in an AppInfo built from its source APK path, and sorts
     * the result by label. A package whose check or wrapping throws is skipped silently.
     */
    final List<AppInfo> queryInstalledApps() {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        StringBuilder debugInfo = new StringBuilder();
        List<PackageInfo> pkgs = getContext().getPackageManager().getInstalledPackages(0);
        for (PackageInfo pkg : pkgs) {
            if (pkg == null) {
                continue;
            }
            try {
                if (PackageListManager.getIgnoredPackages().contains(pkg.packageName)) {
                    continue;
                }
                if (PackageUtils.getLaunchMainIntentForPackage(getContext(), pkg.packageName) == null) {
                    continue;
                }
                apps.add(new AppInfo(getContext(), pkg, pkg.applicationInfo.sourceDir));

            } catch (Throwable e) {
            }
        }

        Collections.sort(apps, new LabelComparator(this));
        return apps;
    }


    /**
     * Returns true as soon as a pinned, non-installing app is missing from the snapshot. Otherwise
     * it removes each match from a copy of the snapshot and returns true if any entry is left
     * over. Example: snapshot {a, b} with only a pinned leaves b, so true; with a and b pinned the
     * copy empties, so false.
     */
    public boolean isAnythingChanged() {
        Set<String> mirror = new HashSet<String>(installedPackages);
        boolean changed = true;
        for (AppInfo app : apps) {
            if (app.installing || !app.pinned) {
                continue;
            }
            if (!mirror.contains(app.packageInfo.packageName)) {
                return changed;
            }
            mirror.remove(app.packageInfo.packageName);
        }
        changed = (mirror.size() != 0);
        return changed;
    }

    /**
     * Called on the loader thread. It removes forbidden packages from all, and sets pinned from
     * whether the plugin manager has the package, with false on any throw. It then splits the apps
     * into recommended and other lists, marking the recommended ones as selected.
     * installedPackages is rebuilt from scratch, and all view work is posted to the handler as
     * ShowListTask.
     */
    final void onAppsLoaded(List<AppInfo> all) {
        List<AppInfo> recommendApps = new ArrayList<AppInfo>();
        List<AppInfo> otherApps = new ArrayList<AppInfo>();

        Set<String> set = PackageListManager.getFobiddenPackages(getContext(), true);
        Set<String> recommendSet = PackageListManager.getRecommendPackages(getContext(), true);
        installedPackages.clear();
        Iterator<AppInfo> it = all.iterator();
        while (it.hasNext()) {
            AppInfo app = it.next();
            if (set.contains(app.packageInfo.packageName)) {
                it.remove();
                continue;
            }
            try {
                if (com.dralerio.droidplugin.g.PluginManagerClient.getInstance().getPackageInfo(app.packageInfo.packageName, 0)!= null) {
                    app.pinned = true;
                } else {
                    app.pinned = false;
                }
            } catch (Throwable e) {
                app.pinned = false;
            }
            if (recommendSet.contains(app.packageInfo.packageName)) {
                app.selected = true;
                recommendApps.add(app);
                // A pending package that is already pinned needs no action, so it is dropped.
                if (app.packageInfo.packageName.equals(pendingPackage)) {
                    if (app.pinned) {
                        pendingPackage = null;
                    }
                }
            } else {
                app.selected = false;
                otherApps.add(app);
                if (app.packageInfo.packageName.equals(pendingPackage)) {
                    if (app.pinned) {
                        pendingPackage = null;
                    }
                    // Position within otherApps, which is the adapter index; the scroll later adds
                    // one for the header.
                    pendingPosition = otherApps.size() - 1;
                }
            }

            // appWall entries never enter the snapshot, even when pinned.
            if (!app.appWall && app.pinned) {
                installedPackages.add(app.packageInfo.packageName);
            }
        }
        // apps now holds the filtered apps, recommended and other together, in sorted order.
        apps.clear();
        apps.addAll(all);

        handler.post(new ShowListTask(this, recommendApps, otherApps));
    }

    /**
     * Called from ShowListTask once the list is shown. It does nothing when pendingPackage is
     * empty. It prefers to click the pending panel row and otherwise scrolls to the pending list
     * position. Both actions are posted, so they run after ShowListTask returns.
     */
    final void performPendingAction() {
        synchronized (listView) {
            if (TextUtils.isEmpty(pendingPackage)) {
                return;
            }
            if (pendingView != null) {
                handler.post(new ClickPendingTask(this));
            } else if(pendingPosition >= 0) {
                handler.post(new ScrollPendingTask(this));
            }
        }
    }

    /**
     * Adapter over the non-recommended apps; each row carries its AppInfo as its tag so that
     * onClick can find the app.
     */
    class AppAdapter extends ArrayAdapter<AppInfo> {
        private List<AppInfo> items;

        public AppAdapter(Context context, List<AppInfo> objects) {
            super(context, 0, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppInfo item = items.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_app_item, null);
            }
            ImageView icon = (ImageView)convertView.findViewById(R.id.app_icon);
            icon.setImageDrawable(item.icon);
            TextView label = (TextView)convertView.findViewById(R.id.app_name);
            label.setText(item.label);

            CheckBox chk = (CheckBox)convertView.findViewById(R.id.checkbox);
            chk.setChecked(item.pinned);
            convertView.setTag(item);
            convertView.setOnClickListener(AppListController.this);
            // When the pending package's row is first bound, which the pending scroll can cause,
            // the row is clicked once. pendingPackage is then cleared, so later rebinds do not
            // click it again.
            if (!TextUtils.isEmpty(pendingPackage) && item.packageInfo.packageName.equals(pendingPackage)) {
                convertView.performClick();
                pendingPackage = null;
            }
            return convertView;
        }
    }
}
