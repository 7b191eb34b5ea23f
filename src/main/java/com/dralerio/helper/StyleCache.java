package com.dralerio.helper;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Theme attributes of a clone's activity, read from the package's own resources once per package,
 * theme and attribute set (PluginActivityManager asks for the window attributes that choose a
 * translucent stub).
 */
public final class StyleCache {
    private static final String TAG = "StyleCache";
    private static StyleCache instance;

    public static class Entry {
        /** The attributes as the theme sets them, in the order they were asked for. */
        public TypedArray typedArray;
    }

    private final Context context;
    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    private StyleCache(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new StyleCache(context);
        }
    }

    public static StyleCache getInstance() {
        return instance;
    }

    /** null when the package's resources can't be read. themeRes 0 reads the package's default theme. */
    public synchronized Entry get(String packageName, int themeRes, int[] attrs) {
        String key = packageName + "/" + themeRes + "/" + Arrays.hashCode(attrs);
        Entry entry = entries.get(key);
        if (entry == null) {
            try {
                Context packageContext = context.createPackageContext(packageName, 0);
                entry = new Entry();
                entry.typedArray = packageContext.obtainStyledAttributes(themeRes, attrs);
                entries.put(key, entry);
            } catch (Exception e) {
                LogHelper.e(TAG, "no theme %d of %s", e, themeRes, packageName);
            }
        }
        return entry;
    }
}
