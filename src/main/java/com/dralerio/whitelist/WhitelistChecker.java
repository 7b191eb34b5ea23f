/*
 * Decides whether the current default package, as reported by PackageEnv, is in the merged Google
 * and store whitelist.
 */
package com.dralerio.whitelist;

import com.dralerio.droidplugin.env.PackageEnv;
import com.dralerio.helper.LogHelper;

import java.util.Set;

public final class WhitelistChecker
{
  private static final String TAG = WhitelistChecker.class.getSimpleName();
  private static final Set whitelist = new WhitelistSet();

  public static boolean isWhitelisted(boolean checkPackageName, String packageName)
  {
    boolean ret = false;

    // Settings.System keys are never whitelisted when the check is requested
    if ((!checkPackageName) || (!SystemSettingsKeys.isSystemSettingKey(packageName))) {
      // packageName is used only for the settings-key test; membership is checked on the default
      // package name, and a null name gives false.
      String defaultPackageName = PackageEnv.getDefaultPackageName();
      LogHelper.i(TAG, "pn = " + defaultPackageName);
      if ((defaultPackageName != null) && (whitelist.contains(defaultPackageName))) {
        ret = true;
      }
    }

    return ret;
  }
}
