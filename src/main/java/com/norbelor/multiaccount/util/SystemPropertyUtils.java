/*
 * Reads and writes Android system properties by calling the static get and set methods of
 * android.os.SystemProperties through reflection. Each Method is looked up once and cached in a
 * volatile field under double-checked locking, so later calls skip the lookup. Any failure is
 * printed and ignored, which leaves get returning the supplied default.
 */
package com.norbelor.multiaccount.util;

import java.lang.reflect.Method;

public class SystemPropertyUtils {
	private static volatile Method setMethod = null;
	private static volatile Method getMethod = null;
	
	public static void set(String key, String value) {
		try {  
			if (setMethod == null) {
				synchronized (SystemPropertyUtils.class) {
					if (setMethod == null) {
						Class<?> sysCalss = Class.forName("android.os.SystemProperties");
						setMethod = sysCalss.getDeclaredMethod(
								"set", 
								new Class[] {String.class, String.class});
					}
				}
			}
			// The null receiver works because set is static; on failure nothing is set and the
			// error is only printed.
			setMethod.invoke(null, new Object[] {key, value});  
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static String get(String key, String defaultValue) {
		String result = defaultValue;
		try {  
			if (getMethod == null) {
				synchronized (SystemPropertyUtils.class) {
					if (getMethod == null) {
						Class<?> sysCalss = Class.forName("android.os.SystemProperties");
						getMethod = sysCalss.getDeclaredMethod(
								"get", 
								new Class[] {String.class, String.class});
					}
				}
			}
			result = (String)getMethod.invoke(null, new Object[] {key, defaultValue});  
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
}
