/*
 * Wraps Android SharedPreferences with typed get and set helpers for string, int, boolean, long
 * and float values, plus remove, contains and key listing. Each helper has a short overload that
 * targets the "multiaccount_preferences" file and a longer one that takes a file name. Setters and
 * remove also have an overload that chooses commit or apply, and the shorter overloads pass true,
 * so they commit. Every call reopens the file through getSharedPreferences, so this class holds no
 * preference object and all mode handling lives in that one method.
 */
package com.norbelor.multiaccount.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrefUtils {
	/**
	 * Bitwise-ORs 4 into the caller's mode, so although every helper below passes MODE_PRIVATE
	 * (0), the mode actually requested is 0 | 4 = 4; a caller passing a mode that already has that
	 * bit gets the same value back.
	 */
	public static SharedPreferences getSharedPreferences(Context context, String preferenceName, int mode){
		return context.getSharedPreferences(preferenceName, mode | 4);
	}
	
	public static String getStringPref(Context context, String key,
            String defaultValue) {
        // Default-file overload; reading a key from any other file needs the four-argument form.
        return getStringPref(context, "multiaccount_preferences", key, defaultValue);
    }

    public static String getStringPref(Context context, String preferenceName,
            String key, String defaultValue) {
        SharedPreferences prefs = getSharedPreferences(context,
                preferenceName, Context.MODE_PRIVATE);
        // Returns defaultValue only when the key is absent; if the key holds a non-string value,
        // SharedPreferences throws ClassCastException rather than falling back.
        return prefs.getString(key, defaultValue);
    }

    public static void setStringPref(Context context, String key, String value) {
        setStringPref(context, "multiaccount_preferences", key, value);
    }
    
    public static void setStringPref(Context context,
            String preferenceName, String key, String value) {
    	// Passing true makes this overload write synchronously through commit, which blocks the
    	// calling thread until the disk write finishes.
    	setStringPref(context, preferenceName, key, value, true);
	}

    public static void setStringPref(Context context,
            String preferenceName, String key, String value, boolean commit) {
        SharedPreferences prefs = getSharedPreferences(context,
                preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes to disk before returning and reports success as a boolean, which is
        // discarded here; apply updates memory at once and writes in the background, so a failed
        // write goes unseen either way.
        if (commit) {
        	editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void removePref(Context context, String key) {
    	removePref(context, "multiaccount_preferences", key);
    }
    
    public static void removePref(Context context,
            String preferenceName, String key) {
    	// Like the setters, removal defaults to a synchronous commit.
    	removePref(context, preferenceName, key, true);
    }

    public static void removePref(Context context,
            String preferenceName, String key, boolean commit) {
        SharedPreferences prefs = getSharedPreferences(context,
                preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removing a key that is not present is not an error, and the commit or apply still runs.
        editor.remove(key);
        if (commit) {
        	editor.commit();
        } else {
            editor.apply();
        }
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
    	return getIntPref(context, "multiaccount_preferences", key, defaultValue);
    }

    public static int getIntPref(Context context, String preferenceName,
            String key, int defaultValue) {
        SharedPreferences prefs = getSharedPreferences(context,
                preferenceName, Context.MODE_PRIVATE);
        // The int, boolean, long and float getters share one rule: the default comes back only for
        // a missing key, while a key stored under another type throws ClassCastException.
        return prefs.getInt(key, defaultValue);
    }

    public static void setIntPref(Context context, String key, int value) {
    	setIntPref(context, "multiaccount_preferences", key, value);
    }
    
    public static void setIntPref(Context context, String preferenceName, String key, int value) {
    	setIntPref(context, preferenceName, key, value, true);
    }

    public static void setIntPref(Context context, String preferenceName, String key, int value, boolean commit) {
        SharedPreferences prefs = getSharedPreferences(context,
                preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Same put-then-commit-or-apply sequence as setStringPref; only the typed put call
        // differs.
        editor.putInt(key, value);
        if (commit) {
        	editor.commit();
        } else {
            editor.apply();
        }
    }

    public static boolean getBooleanPref(Context context, String key,
            boolean defaultValue) {
        return getBooleanPref(context, "multiaccount_preferences", key, defaultValue);
    }

    public static boolean getBooleanPref(Context context, String preferenceName, String key,
            boolean defaultValue) {
        SharedPreferences prefs = getSharedPreferences(context,
                preferenceName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        setBooleanPref(context, "multiaccount_preferences", key, value);
    }
    
    public static void setBooleanPref(Context context, String preferenceName, String key,
            boolean value) {
    	setBooleanPref(context, preferenceName, key, value, true);
    }

    public static void setBooleanPref(Context context, String preferenceName, String key,
            boolean value, boolean commit) {
        SharedPreferences prefs = getSharedPreferences(context,
                preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        if (commit) {
        	editor.commit();
        } else {
            editor.apply();
        }
    }
    
    public static long getLongPref(Context context, String key,
            long defaultValue) {
        return getLongPref(context, "multiaccount_preferences", key, defaultValue);
    }

    public static long getLongPref(Context context, String preferenceName, String key,
            long defaultValue) {
        SharedPreferences prefs = getSharedPreferences(context,
                preferenceName, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static void setLongPref(Context context, String key, long value) {
    	setLongPref(context, "multiaccount_preferences", key, value);
    }
    
    public static void setLongPref(Context context, String preferenceName, String key,
            long value) {
    	setLongPref(context, preferenceName, key, value, true);
    }
    
    public static void setLongPref(Context context, String preferenceName, String key,
            long value, boolean commit) {
    	SharedPreferences prefs = getSharedPreferences(context,
                preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        if (commit) {
        	editor.commit();
        } else {
            editor.apply();
        }
    }
    
    public static float getFloatPref(Context context, String key,
            float defaultValue) {
        return getFloatPref(context, "multiaccount_preferences", key, defaultValue);
    }

    public static float getFloatPref(Context context, String preferenceName, String key,
            float defaultValue) {
        SharedPreferences prefs = getSharedPreferences(context,
                preferenceName, Context.MODE_PRIVATE);
        return prefs.getFloat(key, defaultValue);
    }

    public static void setFloatPref(Context context, String key, float value) {
    	setFloatPref(context, "multiaccount_preferences", key, value);
    }
    
    public static void setFloatPref(Context context, String preferenceName, String key,
            float value) {
    	setFloatPref(context, preferenceName, key, value, true);
    }

    
    public static void setFloatPref(Context context, String preferenceName, String key,
            float value, boolean commit) {
    	SharedPreferences prefs = getSharedPreferences(context,
                preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A value written under the same key by setIntPref or setLongPref is stored with that type
        // and cannot be read back through getFloatPref.
        editor.putFloat(key, value);
        if (commit) {
        	editor.commit();
        } else {
            editor.apply();
        }
    }
    
    public static boolean containsPref(Context context, String key) {
    	// Checks the same default file as the other short overloads.
    	return containsPref(context, "multiaccount_preferences", key);
    }
    
    public static boolean containsPref(Context context, String preferenceName, String key) {
    	SharedPreferences prefs = getSharedPreferences(context,
                preferenceName, Context.MODE_PRIVATE);
        // True for a key of any stored type, so this can report a key that a particular typed
        // getter would still reject.
        return prefs.contains(key);
    }
    
    /**
     * Unlike the other helpers there is no default-file overload, so the caller must name the
     * file.
     */
    public static List<String> getAllPrefKeys(Context context, String preferenceName) {
    	// A new list is built on each call, so callers can change it without touching the stored
    	// preferences.
    	List<String> keys = new ArrayList<String>();
    	SharedPreferences prefs = getSharedPreferences(context,
                preferenceName, Context.MODE_PRIVATE);
    	// getAll returns keys of every type; the list follows the map's key set, which has no
    	// defined order, and a file with no entries yields an empty list.
    	Map<String,?> map = prefs.getAll(); 
    	if (map != null) {
    		keys.addAll(map.keySet());
    	}
    	return keys;
    }

}
