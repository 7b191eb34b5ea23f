/*
 * Wraps android.util.Log; verbose and debug messages are written only while ChannelConfig.debug is
 * true.
 */
package com.calsario.channel;

import android.util.Log;

public class ChannelLog {

	static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	static void verbose(String tag, String msg) {
		if (ChannelConfig.debug)
			Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (ChannelConfig.debug)
			Log.d(tag, msg);
	}

	static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * Logs the throwable's stack trace at warning level, with no message.
	 */
	static void warnException(String tag, Throwable e) {
		Log.w(tag, e);
	}

	static void error(String tag, String errMsg) {
		Log.e(tag, errMsg);
	}
}
