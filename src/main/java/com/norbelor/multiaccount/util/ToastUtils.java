/*
 * Shows toasts from text or string resources through overloads that all reach one of three
 * workers. The workers share the static lastToast, which holds the latest toast. Before Ice Cream
 * Sandwich (per DeviceUtils) that toast is cancelled before a new one is made. Each worker builds
 * on the application context, calls onMessageShown, can set gravity and drops any Throwable.
 */
package com.norbelor.multiaccount.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

  /**
   * Shared by every overload and replaced by each call that passes the context check.
   */
  private static Toast lastToast;

	/**
	 * A String argument picks this overload over the CharSequence one; it is always LENGTH_SHORT
	 * with default gravity.
	 */
	public static void showMessage(Context aContext, String message) {
		// A null context makes this a no-op. The application-context check applies only when
		// DeviceUtils.isAfterApiLevel17() is true.
		if(aContext == null || DeviceUtils.isAfterApiLevel17() && aContext.getApplicationContext() == null)
			return;
		
		// Any Throwable from building or showing the toast is dropped silently.
		try {
      if (lastToast != null && !DeviceUtils.isIceCreamSandwich()) {
        lastToast.cancel();
      }
      lastToast = Toast.makeText(aContext.getApplicationContext(), message, Toast.LENGTH_SHORT);
      onMessageShown(aContext, message);
      lastToast.show();
    } catch(Throwable t) {}
	}
	
	public static void showMessage(Context aContext, int resourseId) {
		showMessage(aContext, resourseId, Toast.LENGTH_SHORT);
	}
	
	public static void showMessage(Context aContext, CharSequence message) {
		showMessage(aContext, message, Toast.LENGTH_SHORT);
	}
	
	public static void showMessage(Context aContext, int resourseId, int length) {
		showMessage(aContext, resourseId, length, -1);
	}
	
	public static void showMessage(Context aContext, int resourseId, int length, int gravity) {
		if(aContext == null || DeviceUtils.isAfterApiLevel17() && aContext.getApplicationContext() == null)
			return;
		
		try {
      if (lastToast != null && !DeviceUtils.isIceCreamSandwich()) {
        lastToast.cancel();
      }
      // Any length other than LENGTH_LONG becomes LENGTH_SHORT, e.g. 5000 gives a short toast.
      lastToast = Toast.makeText(aContext.getApplicationContext(), resourseId, length != Toast.LENGTH_LONG ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
      onMessageShown(aContext, resourseId);
      // A negative gravity, such as the -1 passed by the shorter overloads, keeps the default
      // position; the offsets are always zero.
      if(gravity >= 0)
				lastToast.setGravity(gravity, 0, 0);
			lastToast.show();
		} catch(Throwable t) {}
	}
	
	public static void showMessage(Context aContext, CharSequence message, int length) {
		showMessage(aContext, message, length, -1);
	}
	
	public static void showMessage(Context aContext, CharSequence message, int length, int gravity) {
		if(aContext == null || DeviceUtils.isAfterApiLevel17() && aContext.getApplicationContext() == null)
			return;
		
		try {
		  if (lastToast != null && !DeviceUtils.isIceCreamSandwich()) {
		    lastToast.cancel();
		  }
		  lastToast = Toast.makeText(aContext.getApplicationContext(), message, length != Toast.LENGTH_LONG ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
		  onMessageShown(aContext, message);
		  if(gravity >= 0)
		    lastToast.setGravity(gravity, 0, 0);
		  lastToast.show();
		} catch(Throwable t) {}
	}

  // Hook called for every shown message; does nothing.
  private static void onMessageShown(Context aContext, CharSequence message) {
  }

  private static void onMessageShown(Context aContext, int resourseId) {
    // Turns the resource id into text so every hook call gets a CharSequence; an unknown id throws
    // inside the caller's try, so that toast is never shown.
    onMessageShown(aContext, aContext.getResources().getText(resourseId));
  }
}
