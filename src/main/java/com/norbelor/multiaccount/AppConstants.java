/*
 * Holds app-wide constants: package names, the preferences file name, the running SDK level and
 * debug switches. All three log switches follow DEBUG, so setting DEBUG on turns on debug, warning
 * and error logging together.
 */
package com.norbelor.multiaccount;

import android.os.Build;

public class AppConstants {
	public static final String PACKAGE_NAME = "com.norbelor.multiaccount";
	public static final String HOLA_PACKAGENAME = "com.norbelor.launcher";
	public static final String LAUNCHER_PREF_FILE = "multiaccount_preferences";
	public static final int ANDROID_SDK_VERSION = Build.VERSION.SDK_INT;

	public static final boolean DEBUG = false;

	public static final boolean DEBUG_GG_TEST = false;
	public static final boolean DEBUG_YH_TEST = false;
	public static final boolean DEBUG_DU_TEST = false;

	public static final boolean LOGD_ENABLED = DEBUG;
	public static final boolean LOGW_ENABLED = DEBUG;
	public static final boolean LOGE_ENABLED = DEBUG;
	public static final String TAG_PREFIX = "";

	/**
	 * Built from PACKAGE_NAME, so the action string is scoped to this app's package.
	 */
	public static final String ACTION_APP_CHANGED  = PACKAGE_NAME + ".APP_CHANGED_ACTION" ;
}
