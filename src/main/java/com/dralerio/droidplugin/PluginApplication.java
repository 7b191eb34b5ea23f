/*
 * Application subclass that wires a plugin framework into the process lifecycle. attachBaseContext
 * records the instance and the process name read from /proc, passes the base context to
 * PluginHelper, then initializes PluginEnvironment. onCreate then finishes PluginHelper setup and
 * plugin attachment before starting logging and a reporting SDK. The static instance and process
 * name are shared through static getters and are set only once attachBaseContext has run.
 */
package com.dralerio.droidplugin;

import android.app.Application;
import android.content.Context;

import com.dralerio.droidplugin.utils.FeedbackSwitch;
import com.dralerio.droidplugin.utils.StreamUtils;
import com.dralerio.helper.LogConfig;
import com.dralerio.helper.LogHelper;
import com.dralerio.whitelist.PluginEnvironment;
import com.qihoo.sdk.report.r;

import java.io.FileInputStream;

public class PluginApplication extends Application
{
  protected static PluginApplication appInstance;
  protected static String processName;
  private static final String TAG = PluginApplication.class.getSimpleName();

  public static PluginApplication getAppContext()
  {
    return appInstance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    PluginHelper.getInstance().applicationOnCreate(getBaseContext());
    PluginEnvironment.onPluginAttach(this);

    LogConfig.init(this);
    LogConfig.setLogEnabled(false);
    // Reporting setup catches Throwable, so any failure, including linkage errors from the SDK, is
    // logged instead of aborting application start.
    try
    {
		com.qihoo.sdk.report.b_2.setReportServer(new r("http://g.s.360.cn", "http://gf.s.360.cn", "http://gc.s.360.cn"));
      com.qihoo.sdk.report.c_2.init(this);
      if (FeedbackSwitch.isEnabled()){
	      com.qihoo.sdk.report.c_2.survivalFeedback(this);
	  }
    }
    catch (Throwable e) {
      LogHelper.e(TAG, "", e, new Object[0]);
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    // Assigned first so getAppContext is non-null for any code invoked by the calls that follow.
    appInstance = this;
    processName = readProcessName();
    PluginHelper.getInstance().applicationAttachBaseContext(base);
    super.attachBaseContext(base);
    // Runs after super.attachBaseContext because PluginEnvironment.init queries the activity
    // service through this application, which needs its base context attached.
    PluginEnvironment.init(this);
  }

  public static String getProcessName() {
    LogHelper.v(TAG, "process name: " + processName);
    return processName;
  }

  // reads the NUL-terminated process name from /proc/self/cmdline
  private static String readProcessName()
  {
    FileInputStream in = null;
    try
    {
      in = new FileInputStream("/proc/self/cmdline");
      byte[] buffer = new byte[256];
      int len = 0;

      int b;
      // Stops at the first NUL (read returns 0) or end of stream (-1) and keeps at most 256 bytes;
      // for example "com.example:Plugin3\0..." yields "com.example:Plugin3".
      while (((b = in.read()) > 0) && (len < buffer.length)) {
        buffer[(len++)] = ((byte)b);
      }

      if (len > 0)
      {
        return new String(buffer, 0, len, "UTF-8");
      }
    } catch (Throwable e) {
      LogHelper.e(TAG, e.getMessage(), e, new Object[0]);
    } finally {
      StreamUtils.closeQuietly(in);
    }

    return null;
  }
}
