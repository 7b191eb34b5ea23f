/*
 * Static helpers that read the locale, device identifiers, OS version, carrier, screen size and
 * installed packages from Android services. Most wrap the lookup in a try/catch and return "", 0
 * or -1 instead of throwing. The default Display is fetched once and cached in a static field, so
 * both screen-axis helpers reuse the first Display obtained.
 */
package com.norbelor.multiaccount.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceInfo
{
	/**
	 * Filled lazily by getDefaultDisplay and never reset for the life of the process.
	 */
	private static Display cachedDisplay = null;
	 
	public static String getLocale(Context aContext)
	{
		return aContext.getResources().getConfiguration().locale.toString();
	}
	
	public static String getLocaleLanguage(Context aContext)
	{
		return aContext.getResources().getConfiguration().locale.getLanguage();
	}

	public static void handleException(Throwable e)
	{
	    Log.e("Error", "Unexpected error!", e);
	}

  /**
   * Fixed at true; nothing affects the result.
   */
  public static boolean shouldUseMarketDownload() {
    return true;
  }

	/**
	 * Null maps to null; otherwise form-encodes as UTF-8, e.g. "a b&c" becomes "a+b%26c".
	 */
	public static String encode(String value)
	{
		if (value == null)
			return null;
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		} catch(UnsupportedEncodingException e)
		{
			return value;
		}
	}

	/**
	 * Any failure, including a null service that makes the call throw, yields "" rather than an
	 * exception.
	 */
	public static String getDeviceId(Context aContext)
	{
		try
		{
			return ((TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch(Throwable t)
		{
			return "";
		}
	}
	
	public static String getAndroidVersion(Context aContext)
	{
		try
		{
			return android.os.Build.VERSION.RELEASE;
		} catch(Throwable t)
		{
			return "";
		}
	}
	
	public static String getAndroidId(Context aContext)
	{
		try
		{
			return Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch(Throwable t)
		{
			return "";
		}
	}
	
	/**
	 * Returns 0 when the package is not installed.
	 */
	public static int getPackageVersionCode(Context aContext, String aPackageName)
	{
		try
		{
			return aContext.getPackageManager().getPackageInfo(aPackageName, 0).versionCode;
		} catch(PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}
	
	/**
	 * -1 stands for a failed lookup.
	 */
	public static int getAndroidSdk(Context aContext)
	{
		try
		{
			return android.os.Build.VERSION.SDK_INT;
		} catch(Throwable t)
		{
			return -1;
		}
	}
	
	public static String getCarrier(Context aContext)
	{
		try
		{
			return ((TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
		} catch(Throwable t)
		{
			return "";
		}
	}
	
	/**
	 * A 1080x1920 portrait screen and a 1920x1080 landscape screen both give 1080; the long-axis
	 * helper gives 1920 for both.
	 */
	public static int getScreenShortAxisWidth(Context aContext)
	{
		Display display = getDefaultDisplay(aContext);
		return display.getWidth() < display.getHeight() ? display.getWidth() : display.getHeight(); 
	}
	
	public static int getScreenLongAxisWidth(Context aContext)
	{
		Display display = getDefaultDisplay(aContext);
		return display.getWidth() < display.getHeight() ? display.getHeight() : display.getWidth(); 
	}
	
	/**
	 * Uses the application context, so the cached Display does not depend on which context the
	 * first caller passed.
	 */
	public static Display getDefaultDisplay(Context aContext)
	{
		if (cachedDisplay == null)
			cachedDisplay = ((WindowManager) aContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return cachedDisplay;
	}
	
	/**
	 * Returns false both when the package is not found and when the lookup gives null.
	 */
	public static boolean isPackageExists(Context aContext, String aTargetPackage)
	{
	    PackageManager pm = aContext.getPackageManager();
	    ApplicationInfo info;
	    try
	    {
	        info = pm.getApplicationInfo(aTargetPackage, 0);
	    } catch(PackageManager.NameNotFoundException e)
	    {
	        return false;
	    }
	    return info != null;
	}
	
	public static boolean isIceCreamSandwich() {
	  return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	 
}
