/*
 * Holds what a list entry for one app shows: label, icon, version and APK path, plus UI flags. One
 * constructor reads the icon and label straight out of an APK file by building a separate
 * Resources object over it, with the package name and the default activity icon as fallbacks. The
 * other constructor asks the PackageManager instead. The nested subclass makes a placeholder entry
 * with no package behind it.
 */
package com.norbelor.multiaccount.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppInfo {
    //package info，应用的详细情况
    public PackageInfo packageInfo;
    public CharSequence label;
    public Drawable icon;
    public String versionName;
    public int versionCode;
    public boolean selected;
    public boolean pinned;
    public String apkPath;
    /**
     * Cleared by the install listener when the plugin install finishes, whatever the result.
     */
    public boolean installing = false;
    public boolean appWall = false;

    /**
     * Leaves every field at its default, packageInfo included; only the nested subclass calls it.
     */
    private AppInfo() {
    }

    /**
     * Builds Resources for an APK file that need not be installed: a new AssetManager gets the
     * path added, then is paired with this context's display metrics and configuration so lookups
     * resolve for the current screen and locale. The AssetManager constructor and addAssetPath are
     * reached by reflection, and any reflective failure is thrown to the caller.
     */
    public static Resources getResources(Context context, String apkPath)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
        Object assetManager = assetManagerClass.getConstructor(new Class[0]).newInstance(new Object[0]);
        Method addAssetPath = assetManagerClass.getDeclaredMethod("addAssetPath", new Class[]{String.class});
        addAssetPath.invoke(assetManager, apkPath);
        Class<Resources> resourcesClass = Resources.class;
        Resources resources = context.getResources();
        Constructor<Resources> resourcesConstructor =
                resourcesClass.getConstructor(assetManager.getClass(), resources.getDisplayMetrics().getClass(), resources.getConfiguration().getClass());
        return resourcesConstructor.newInstance(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
    }

    public AppInfo(Context context, PackageInfo packageInfo, String apkPath) {
        PackageManager packageManager = context.getPackageManager();
        Resources resources = null;

        // On failure resources stays null, and icon and label take the same fallbacks as below.
        try {
            resources = getResources(context, apkPath);
        } catch (Exception e) {
            icon = packageManager.getDefaultActivityIcon();
            label = packageInfo.packageName;
        }
        if (resources != null) {
            try {
                // The resource ids come from applicationInfo and are looked up in the APK's own
                // resources, not in this app's.
                icon = resources.getDrawable(packageInfo.applicationInfo.icon);
            } catch (Exception e) {
                icon = packageManager.getDefaultActivityIcon();
            }
        }
        if (resources != null) {
            try {
                label = resources.getString(packageInfo.applicationInfo.labelRes);
            } catch (Exception e) {
                label = packageInfo.packageName;
            }
        }
        versionName = packageInfo.versionName;
        versionCode = packageInfo.versionCode;
        this.apkPath = apkPath;
        this.packageInfo = packageInfo;
    }

    /**
     * For an app the PackageManager can already read; only the icon has a fallback here.
     */
    public AppInfo(PackageManager packageManager, PackageInfo packageInfo, String apkPath) {
        try {
            icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
        } catch (Exception e) {
            icon = packageManager.getDefaultActivityIcon();
        }
        label = packageManager.getApplicationLabel(packageInfo.applicationInfo);
        versionName = packageInfo.versionName;
        versionCode = packageInfo.versionCode;
        this.apkPath = apkPath;
        this.packageInfo = packageInfo;
    }

    public static class AppWallInfo extends AppInfo {
        public static final int TYPE_APPWALL = 1;
        public final int type;

        public AppWallInfo(int type) {
            super();
            appWall = true;
            this.type = type;
            // Only TYPE_APPWALL gets an icon and label; any other type leaves both null.
            if (this.type == TYPE_APPWALL) {
                icon = App.getApp().getResources().getDrawable(R.mipmap.ic_app_wall);
                label = App.getApp().getResources().getString(R.string.app_wall_title);
            }
        }
    }
}
