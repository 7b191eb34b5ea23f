/*
 * Answers whether a string equals the value of some public static final String field of
 * Settings.System. The set of values is built by reflection on first use and cached behind a soft
 * reference, so it is rebuilt after the garbage collector clears it. Reflection errors are printed
 * and leave the set partly or wholly empty, which is still cached.
 */
package com.dralerio.whitelist;

import android.provider.Settings;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public class SystemSettingsKeys
{
  private static volatile SoftReference cachedKeys;

  public static boolean isSystemSettingKey(String key)
  {
		Set set = null;
    // Double-checked read: the volatile reference is read without the lock, then again inside it,
    // so only one thread rebuilds a missing or cleared set; the local variable keeps the set
    // strongly reachable until contains runs.
    if (cachedKeys != null){
		    set = (Set)cachedKeys.get();
    }

    if (set == null){
        synchronized (SystemSettingsKeys.class){
            if (cachedKeys != null){
            	set = (Set)cachedKeys.get();
            }

            if (set == null) {
                set = new HashSet();
                collectSettingKeys(set);
                cachedKeys = new SoftReference(set);
            }
        }
    }


    return set.contains(key);
  }

  // collects the values of all public static final String fields of Settings.System
  private static void collectSettingKeys(Set dest)
  {
    try {
      Field[] fields = Settings.System.class.getDeclaredFields();
      if (fields != null) {
        for (int i = 0; i < fields.length; i++) {
	        Field f = fields[i];
	        if ((Modifier.FINAL & f.getModifiers()) == 0 || 
	        	(Modifier.STATIC & f.getModifiers()) == 0 || 
	        	(Modifier.PUBLIC & f.getModifiers()) == 0 || 
	        	f.getType() != String.class) {
	          continue;
	        }

	        dest.add((String)f.get(null));
        }
      }
    }
    catch (Exception e) {
	e.printStackTrace();
    }
  }
}
