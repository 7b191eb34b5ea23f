/*
 * Keeps one shared copy of the ad configuration, saved as JSON text in the "appsg" preferences,
 * and serves it to callers through AdConfig getters keyed by placement name. getInstance reloads
 * the saved copy when the in-memory one is stale. getAdConfig builds the AdConfig wrapper lazily
 * from the "ad" object and then may start a ConfigFetchThread, at most once per two-hour interval
 * and only with a network. Every lookup goes through findConfigObject, which tries a placement →
 * "wifi"/"apn" → field path before placement → field. FreezeConfig keeps a doubling per-placement
 * back-off, and PriorityAdConfig counts shows and clicks of one keyed priority ad, both in
 * AppSgPreferences. The fetch thread shares onlineConfig, adConfig and fetching with this class
 * and swaps in new data under the manager's monitor.
 */
package com.norbelor.multiaccount.support.ad;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.support.ad.config.AdHelper;
import com.norbelor.multiaccount.support.ad.config.AppSgPreferences;
import com.norbelor.multiaccount.util.NetworkUtils;
import com.norbelor.multiaccount.util.PackageUtils;
import com.norbelor.multiaccount.util.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {

    /**
     * The same 7,200,000 ms serves two purposes: it is the age after which reloadIfStale checks
     * the saved copy, and it is the minimum gap between network fetches.
     */
    private static final long UPDATE_INTERVAL = 2 * 3600 * 1000L; // 2hrs

    private static AdConfigManager instance = null;

    /**
     * The manager is created on the first call. Every call, including later ones, runs
     * reloadIfStale, so a copy saved since the last load replaces the one in memory.
     */
    public static AdConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigManager(context);
        }
        instance.reloadIfStale(context);
        return instance;
    }

    /**
     * Each call may also start a background fetch, because getAdConfig checks the fetch interval.
     */
    public static AdConfig loadAdConfig(Context context) {
        return getInstance(context).getAdConfig(context);
    }

    private final boolean enabled = true;

    /**
     * Holds the time of the last load or the last fetch start, mirrored in
     * "pref_online_config_time". A fetch stamps it before it runs, so the value marks an attempt,
     * not a success.
     */
    private long lastConfigTime;

    /**
     * onlineConfig is the whole saved object, with the ad settings under "ad". adConfig is built
     * lazily and set to null whenever onlineConfig changes, which forces a rebuild. fetching stops
     * a second fetch thread from starting, and that thread clears it.
     */
    JSONObject onlineConfig;
    AdConfig adConfig;
    boolean fetching = false;

    /**
     * Shared by every AdConfig built here, both for picking fat keys and for percentage rolls.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * If nothing is saved, the time is 0 and the config is an empty object, so the first
     * getAdConfig call with a network will find a fetch due.
     */
    private AdConfigManager(Context context) {
        lastConfigTime = PrefUtils.getLongPref(context, "appsg", "pref_online_config_time", 0L);
        onlineConfig = loadOnlineConfig(context);
    }

    /**
     * Acts only when more than the interval has passed since lastConfigTime, and only if the
     * stored time is later than the one held. Example: lastConfigTime 09:00 and stored 11:30 at
     * 11:05 → reload, then lastConfigTime becomes 11:30. If the two times are equal, nothing
     * reloads, and the fetch check in getAdConfig decides what happens next.
     */
    private synchronized void reloadIfStale(Context context) {
        if (System.currentTimeMillis() - lastConfigTime > UPDATE_INTERVAL) {
            long lastSaveTime = PrefUtils.getLongPref(context, "appsg", "pref_online_config_time", 0L);
            if (lastSaveTime > lastConfigTime) {
                lastConfigTime = lastSaveTime;
                onlineConfig = loadOnlineConfig(context);
                // Dropping the wrapper makes the next getAdConfig rebuild it from the new object.
                adConfig = null;
            }
        }
    }

    /**
     * Saved text that is absent or unparsable falls back to an empty object, so onlineConfig is
     * never null.
     */
    private JSONObject loadOnlineConfig(Context context) {
        JSONObject config;
        try {
        	String lastConfig = PrefUtils.getStringPref(context, "appsg", "pref_online_config", "");
            config = new JSONObject(lastConfig);
        } catch (Exception e) {
            config = new JSONObject();
        }
        return config;
    }

    /**
     * Places the stamp exactly one interval in the past. The >= test in fetchOnlineConfig then
     * passes at once, so the next getAdConfig with a network starts a fetch.
     */
    public void resetTimestampWhenUpgrade(Context context) {
        lastConfigTime = System.currentTimeMillis() - UPDATE_INTERVAL;
        PrefUtils.setLongPref(context, "appsg", "pref_online_config_time", lastConfigTime);
    }

    /**
     * A missing or non-object "ad" entry gives an empty config, so every getter returns its
     * default. The fetch check runs on every call and limits itself; it runs here under this
     * method's lock.
     */
    public synchronized AdConfig getAdConfig(Context context) {
        if (adConfig == null) {
            JSONObject config = onlineConfig.optJSONObject("ad");
            if (config == null) {
                config = new JSONObject();
            }
            adConfig = new AdConfig(context, config, random);
        }
        fetchOnlineConfig(context);
        return adConfig;
    }

    /**
     * The checks run in a fixed order: fetch already running, then no network, then the interval.
     * The stamp is written and persisted before the thread starts, so a failed request still waits
     * a full interval before the next try. Example: last fetch 10:00 → a call at 11:59 does
     * nothing, and a call at 12:00 starts one and stamps 12:00.
     */
    private void fetchOnlineConfig(Context context) {
        if (fetching) return;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        if (System.currentTimeMillis() - lastConfigTime >= UPDATE_INTERVAL) {
            fetching = true;
            lastConfigTime = System.currentTimeMillis();
            PrefUtils.setLongPref(context, "appsg", "pref_online_config_time", lastConfigTime);
            new ConfigFetchThread(this, context).start();
        }
    }

    /**
     * The getters below share one pattern. They find the object that directly holds the field and
     * read it with the matching opt call. Any miss on the path returns the caller's default.
     */
    private static String getStringValue(JSONObject config, boolean matchNetwork, String position, String field, String defValue) {
        String value = defValue;
        JSONObject json = findConfigObject(config, matchNetwork, position, field);
        if (json != null) {
            value = json.optString(field, defValue);
        }
        return value;
    }

    /**
     * A value that is not an array keeps the default.
     */
    private static JSONArray getArrayValue(JSONObject config, boolean matchNetwork, String position, String field, JSONArray defValue) {
        JSONArray value = defValue;
        JSONObject json = findConfigObject(config, matchNetwork, position, field);
        if (json != null) {
            JSONArray jsonArray = json.optJSONArray(field);
            if (jsonArray != null) {
                value = jsonArray;
            }
        }
        return value;
    }

    private static long getLongValue(JSONObject config, boolean matchNetwork, String position, String field, long defValue) {
        long value = defValue;
        JSONObject json = findConfigObject(config, matchNetwork, position, field);
        if (json != null) {
            value = json.optLong(field, defValue);
        }
        return value;
    }

    private static boolean getBooleanValue(JSONObject config, boolean matchNetwork, String position, String field, boolean defValue) {
        boolean value = defValue;
        JSONObject json = findConfigObject(config, matchNetwork, position, field);
        if (json != null) {
            value = json.optBoolean(field, defValue);
        }
        return value;
    }

    /**
     * Looks up the path position → parentField → childField. The object found is the parent's
     * value, which holds childField.
     */
    private static String getNestedStringValue(JSONObject config, boolean matchNetwork, String position, String parentField, String childField, String defValue) {
        String value = defValue;
        JSONObject json = findConfigObject(config, matchNetwork, position, parentField, childField);
        if (json != null) {
            value = json.optString(childField, defValue);
        }
        return value;
    }

    private static long getNestedLongValue(JSONObject config, boolean matchNetwork, String position, String parentField, String childField, long defValue) {
        long value = defValue;
        JSONObject json = findConfigObject(config, matchNetwork, position, parentField, childField);
        if (json != null) {
            value = json.optLong(childField, defValue);
        }
        return value;
    }

    /**
     * Returns null when the field is absent or not an array. Empty or missing entries are skipped,
     * so a list whose entries are all empty comes back as an empty list, not null.
     */
    private static List<String> getStringList(JSONObject config, boolean matchNetwork, String position, String field) {
        List<String> result = null;
        JSONObject json = findConfigObject(config, matchNetwork, position, field);
        if (json != null) {
            JSONArray jsonArray = json.optJSONArray(field);
            if (jsonArray != null) {
                result = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String str = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(str)) {
                        result.add(str);
                    }
                }
            }
        }
        return result;
    }

    /**
     * @param matchNetwork   whether considering network when choosing configuration object
     * @param position       current position's name
     */
    private static JSONObject findConfigObject(JSONObject config, boolean matchNetwork, String position, String... field) {
        // Example: for position "splash" and field "gap" on Wi-Fi, splash.wifi.gap is tried first,
        // then splash.gap. When matchNetwork is false, only the second path is used. The
        // connection type comes from the application-wide context, not from a caller's.
        JSONObject json = null;
        if (matchNetwork) {
            String network = NetworkUtils.isWifiConnected(App.getApp()) ? "wifi" : "apn";
            json = findNestedObject(config, mergeKeys(field, position, network));
            if (json != null) {
                return json;
            }
        }
        return findNestedObject(config, mergeKeys(field, position));
    }

    /**
     * The keys come first and the fields follow. Example: fields ["dock","url"] and keys
     * ["global","apn"] → ["global","apn","dock","url"]. A null field array returns the keys
     * unchanged.
     */
    private static String[] mergeKeys(String[] field, String... keys) {
        String[] newKeys = keys;
        if (field != null) {
            if (keys == null) {
                newKeys = field;
            } else {
                newKeys = new String[keys.length + field.length];
                System.arraycopy(keys, 0, newKeys, 0, keys.length);
                System.arraycopy(field, 0, newKeys, keys.length, field.length);
            }
        }
        return newKeys;
    }

    // Returns the object holding the last key of the path, or null if the path is missing
    private static JSONObject findNestedObject(JSONObject config, String... keys) {
        // Every key before the last must map to a JSONObject. A non-object in the middle sets
        // jsonObject to null, so the next key fails and the method returns null. Example:
        // {"splash":{"gap":5}} with keys [splash, gap] returns {"gap":5}.
        JSONObject json = null;
        if (config != null) {
            JSONObject jsonObject = config;
            for (String key : keys) {
                if (jsonObject != null && jsonObject.has(key)) {
                    Object value = jsonObject.opt(key);
                    json = jsonObject;
                    jsonObject = value instanceof JSONObject ? (JSONObject) value : null;
                } else {
                    return null;
                }
            }
        }
        return json;
    }

    /**
     * Keeps a per-placement back-off window. Its state is read from and written to
     * AppSgPreferences, so every instance built for the same placement continues the same
     * sequence. With a null config the instance stays disabled.
     */
    public static class FreezeConfig {

        private static final long _1_SECOND = 1000;

        private Context context;
        private String key;
        private boolean enabled = false;
        private long freezeDuration;
        private long freezeTimestamp;
        private long maxMillis;
        private long stepMillis;

        public FreezeConfig(Context context, JSONObject config, String placement) {
            if (config == null) {
                // return disabled instance
                return;
            }
            this.context = context.getApplicationContext();
            this.key = placement;

            // Only the value 1 enables freezing; any other value, or a missing one, leaves it off.
            int intVal = config.optInt("enable", 0);
            enabled = (intVal == 1);

            // The config gives seconds and these fields hold milliseconds. A missing value gives
            // 0.
            stepMillis = config.optLong("step") * _1_SECOND;
            maxMillis = config.optLong("max") * _1_SECOND;

            freezeTimestamp = AppSgPreferences.getFreezeTimestamp(context, placement);
            freezeDuration = AppSgPreferences.getFreezeDuration(context, placement);
        }

        /**
         * The check uses strict bounds, so the window excludes the exact start and end
         * milliseconds. A stored start time in the future counts as not frozen.
         */
        public boolean isInFreeze() {
            if (enabled) {
                long now = System.currentTimeMillis();
                return now > freezeTimestamp && now < freezeTimestamp + freezeDuration;
            }
            return false;
        }

        /**
         * Preferences are written only if something is set. After a clear, the next setInFreeze
         * starts again from one step.
         */
        public void clearFreeze() {
            if (this.freezeTimestamp != 0 || this.freezeDuration != 0) {
                this.freezeTimestamp = 0;
                this.freezeDuration = 0;

                AppSgPreferences.setFreezeTimestamp(this.context, this.key, this.freezeTimestamp);
                AppSgPreferences.setFreezeDuration(this.context, this.key, this.freezeDuration);
            }
        }

        /**
         * Has no effect while a freeze is already active, so repeated failures inside a window do
         * not lengthen it. Example with step 60 s and max 600 s: durations go 60, 120, 240, 480,
         * 600, 600 s. A missing max clamps every duration to 0, so isInFreeze stays false.
         */
        public void setInFreeze() {
            if (enabled && !isInFreeze()) {
                freezeTimestamp = System.currentTimeMillis();
                if (freezeDuration < stepMillis) {
                    freezeDuration = stepMillis;
                } else {
                    freezeDuration *= 2;
                }
                if (freezeDuration > maxMillis) {
                    freezeDuration = maxMillis;
                }
                AppSgPreferences.setFreezeTimestamp(this.context, this.key, this.freezeTimestamp);
                AppSgPreferences.setFreezeDuration(this.context, this.key, this.freezeDuration);
            }
        }

        public long getFreezeTimestamp() {
            return freezeTimestamp;
        }

        public long getFreezeDuration() {
            return freezeDuration;
        }
    }


    /**
     * Tracks one priority ad identified by "key". Its counters live in AppSgPreferences under the
     * pr_* names, so they outlast instances; getInstance builds a new instance on every call.
     */
    public static class PriorityAdConfig {
        private String key;
        private long gapMillis;
        private int showMax;
        private int showMaxDaily;
        private int clickMax;
        private String packageName;

        /**
         * Gap is converted from seconds to ms. clickMax defaults to 1, but the other limits
         * default to 0, which blocks showing in canShow.
         */
        public PriorityAdConfig(Context ctx, JSONObject config) {
            if (config != null) {
                key = config.optString("key", null);
                gapMillis = config.optLong("gap", 0) * 1000;
                showMax = config.optInt("show_max", 0);
                showMaxDaily = config.optInt("show_max_daily", 0);
                clickMax = config.optInt("click_max", 1);
                packageName = config.optString("package_name",null);

                String storedKey = AppSgPreferences.getStringPref(ctx, "pr_key", null);
                // When the configured key is new or missing, every counter restarts. A missing key
                // therefore resets the counters each time an instance is built.
                if (key == null || !key.equals(storedKey)) {
                	resetForKey(ctx, key);
                }
            } else {
            	resetForKey(ctx, null);
            }
        }
        
        private boolean canShow(Context ctx) {
        	//不显示优先广告 条件：
        	//1.包名存在  2.key为空  3.showMax  clickMax  showMaxDaily  其中一个为0
        	//4.点击次数 比总点击次数超过  5.总次数比展示次数超过
        	//6.当前时间-展示时间<时间间隔
        	if (!TextUtils.isEmpty(packageName) && PackageUtils.isPackageExists(ctx, packageName)) {
        		return false;
        	}
        	if (TextUtils.isEmpty(key) || gapMillis == 0 || showMax ==0 || clickMax ==0 || showMaxDaily ==0) return false;
        	long curTime  = System.currentTimeMillis();
        	// The limits are compared with >=. Example: with clickMax 1, one recorded click stops
        	// further shows, and with showMax 5, the fifth recorded show stops the sixth.
        	if (AppSgPreferences.getIntPref(ctx, "pr_c_c", 0) >= clickMax || AppSgPreferences.getIntPref(ctx, "pr_s_c", 0) >= showMax) {
        		return false;
        	}
            long lastShownTime = AppSgPreferences.getLongPref(ctx, "pr_t", 0);
            // A stored show time later than now skips this gap test. Example: gap 3600 s and last
            // shown 30 min ago → false.
            if (lastShownTime < curTime && (curTime - lastShownTime) < gapMillis) {
            	return false;
            }
            int yearDay = getYearDay();
            // The daily counter counts only when the stored day of the year equals today's. On a
            // new day, the old count is ignored before recordShown resets it.
            if (showMaxDaily != 0 && (AppSgPreferences.getIntPref(ctx, "pr_d", 0) == yearDay && AppSgPreferences.getIntPref(ctx, "pr_sd_c", 0) >= showMaxDaily)) {
            	return false;
            }
            return true;
        }
        
        /**
         * Increments pr_c_c, the counter that canShow compares with clickMax.
         */
        private void recordClick(Context ctx, String clickKey) {
        	//与之前key不同忽略点击
        	if (!isSameKey(ctx, clickKey)) {
        		return;
        	}
        	int clicks = AppSgPreferences.getIntPref(ctx, "pr_c_c", 0);
        	clicks++;
        	AppSgPreferences.setIntPref(ctx, "pr_c_c", clicks);
        }
        
        /**
         * Example: with pr_d 40 and today 40, pr_sd_c goes from 2 to 3. If today is 41, pr_sd_c
         * becomes 1 and pr_d becomes 41. The total and the last-show time update either way.
         */
        private void recordShown(Context ctx, String shownKey) {
        	if (!isSameKey(ctx, shownKey)) {
        		return;
        	}
        	long shownTime = System.currentTimeMillis();
        	AppSgPreferences.setLongPref(ctx, "pr_t", shownTime);
        	int shows = AppSgPreferences.getIntPref(ctx, "pr_s_c", 0);
        	shows++;
            AppSgPreferences.setIntPref(ctx, "pr_s_c", shows);
            int yearDay = getYearDay();
            int preDay = AppSgPreferences.getIntPref(ctx, "pr_d", 0);
            if (yearDay == preDay) {
            	int dailyCount = AppSgPreferences.getIntPref(ctx, "pr_sd_c", 0);
            	dailyCount++;
            	AppSgPreferences.setIntPref(ctx, "pr_sd_c", dailyCount);
            } else {
            	AppSgPreferences.setIntPref(ctx, "pr_sd_c", 1);
            	AppSgPreferences.setIntPref(ctx, "pr_d", yearDay);
            }
        }
        
        /**
         * Builds the URL from the stored key, not from this instance's field. With no stored key
         * it returns null.
         */
        private String buildAdUrl(Context ctx) {
            String url = null;
            String prKey = AppSgPreferences.getStringPref(ctx, "pr_key", "");
            if (!TextUtils.isEmpty(prKey)) {
                url = AdHelper.getFormatUrl(ctx, prKey, "priority");
            }
            return url;
        }
        
        /**
         * Stores the key, which may be null, and zeroes the daily, total, click and time counters
         * together, so no stale limit carries over to a new key.
         */
        private void resetForKey(Context ctx ,String key) {
        	AppSgPreferences.setStringPref(ctx, "pr_key", key);
            AppSgPreferences.setIntPref(ctx, "pr_sd_c", 0);
            AppSgPreferences.setIntPref(ctx, "pr_d", 0);
            AppSgPreferences.setLongPref(ctx, "pr_t", 0);
            AppSgPreferences.setIntPref(ctx, "pr_s_c", 0);
            AppSgPreferences.setIntPref(ctx, "pr_c_c", 0);
        }
        
        /**
         * A null key never matches, even when none is stored.
         */
        private boolean isSameKey(Context ctx, String shownKey) {
        	if (shownKey == null) return false;
        	String curKey = AppSgPreferences.getStringPref(ctx, "pr_key", null);
        	return shownKey.equals(curKey);
        }

        /**
         * The day of the year in local time, starting at 0. It has no year part.
         */
        private int getYearDay() {
            Time time = new Time();
            time.setToNow();
            return time.yearDay;
        }

        /**
         * Each call goes through loadAdConfig, so it may also start a config fetch. It returns
         * null when global has no "pr" entry. A "pr" entry that is not an object gives an instance
         * that resets the counters to no key.
         */
        public static PriorityAdConfig getInstance(Context ctx) {
            AdConfig config = loadAdConfig(ctx);
            return config.getPriorAdConfig(ctx);
        }

        /**
         * canShow decides on the stored counters only; the key argument is not compared here.
         */
        public static boolean showNow(Context ctx, String key) {
            PriorityAdConfig priConfig = getInstance(ctx);
            if (priConfig != null) {
                return priConfig.canShow(ctx);
            }
            return false;
        }
        
        /**
         * The click counts only when the key equals the stored priority key.
         */
        public static void setClicked(Context ctx, String key) {
        	PriorityAdConfig priConfig = getInstance(ctx);
        	if (priConfig != null) {
        		priConfig.recordClick(ctx, key);
        	}
        }
        
        /**
         * The show counts only when the key equals the stored key. Each call builds a new
         * instance, which may itself reset the counters first if the configured key changed.
         */
        public static void setShown(Context ctx, String key) {
        	PriorityAdConfig priConfig = getInstance(ctx);
        	if (priConfig != null) {
        		priConfig.recordShown(ctx, key);
        	}
        }

        public static String getAdUrl(Context ctx) {
            String url = null;
            PriorityAdConfig priConfig = getInstance(ctx);
            if (priConfig != null) {
                url = priConfig.buildAdUrl(ctx);
            }
            return url;
        }
        
        /**
         * Returns the configured key, which can differ from the stored one only briefly, because
         * the constructor resets on any mismatch.
         */
        public static String getKey(Context ctx) {
        	PriorityAdConfig priConfig = getInstance(ctx);
            if (priConfig != null) {
                return priConfig.key;
            }
            return null;
        }
    }

    /**
     * A read-only view over the "ad" object. Top-level names are placements, and "global" holds
     * shared settings. Each getter searches the JSON again on every call, so results always
     * reflect this wrapper's object.
     */
    public static class AdConfig {

        private JSONObject config;
        private Random random;

        private AdConfig(Context context, JSONObject config, Random random) {
            this.config = (config == null ? new JSONObject() : config);
            this.random = random;
        }

        /**
         * Every string getter here prefers the network-specific value and falls back to the
         * placement value, then to the given default.
         */
        public String getUrlPrefix(String position) {
            return getStringValue(config, true, position, "url", "http://ads.example/ads?");
        }

        public String getFBKey(String position) {
            return getStringValue(config, true, position, "fbkey", "");
        }

        public String getGGKey(String position) {
            return getStringValue(config, true, position, "ggkey", "");
        }

        public String getYHKey(String position) {
            return getStringValue(config, true, position, "yhkey", "");
        }

        public String getIMKey(String position) {
            return getStringValue(config, true, position, "imkey", "");
        }
        
        public String getQQKey(String position) {
            return getStringValue(config, true, position, "qqkey", "");
        }

        public String getMVKey(String position) {
            return getStringValue(config, true, position, "mvkey", "");
        }

        public String getMV_FBKey(String position) {
            return getStringValue(config, true, position, "mvfbkey", "");
        }

        public String getDUKey(String position) {
            return getStringValue(config, true, position, "dukey", "");
        }

        /**
         * Prefers the "dufbkeys" list. If that is absent or has no entries, it wraps a single
         * "dufbkey" in a list, and returns null when neither exists.
         */
        public List<String> getDU_FBKeys(String position) {
        	List<String> ret = getStringList(config, true, position, "dufbkeys");
        	if (ret == null || ret.size() == 0) {
        		String key = getStringValue(config, true, position, "dufbkey", "");
        		if (!TextUtils.isEmpty(key)) {
        			ret = new ArrayList<String>();
        			ret.add(key);
        		} else ret = null;
        	}
            return ret;
        }

        public long getBatchSize(String position, long defValue) {
            return getLongValue(config, true, position, "batchsize", defValue);
        }

        /**
         * The stored value is in seconds and the result is in ms. The default is returned as
         * given, without conversion. Example: "timeout":5 → 5000, while a missing or negative
         * value → defValue.
         */
        public long getTimeout(String position, long defValue) {
            long val = getLongValue(config, true, position, "timeout", -1);
            return (val >= 0 ? val * 1000 : defValue);
        }

        public long getDelay(String position, long defValue) {
            long val = getLongValue(config, true, position, "delay", -1);
            return (val >= 0 ? val * 1000 : defValue);
        }

        public long getUpdateInterval(String position, long defValue) {
            long val = getLongValue(config, true, position, "ttl", -1);
            return (val >= 0 ? val * 1000 : defValue);
        }

        public long getShowGap(String position, long defValue) {
            long val = getLongValue(config, true, position, "gap", -1);
            return (val >= 0 ? val * 1000 : defValue);
        }

        public long getAdShowDuration(String position, long defValue) {
            long val = getLongValue(config, true, position, "duration", -1);
            return (val >= 0 ? val * 1000 : defValue);
        }

        /**
         * No unit conversion here; a negative stored value counts as absent.
         */
        public long getIntValue(String position, String fieldName, long defValue) {
            long val = getLongValue(config, true, position, fieldName, -1);
            return (val >= 0 ? val : defValue);
        }
        
        /**
         * These raw getters return stored numbers unchanged, with no seconds-to-ms scaling.
         */
        public long getMax(String position, long defValue) {
            return getLongValue(config, true, position, "max", defValue);
        }

        public long getSkip(String position, long defValue) {
            return getLongValue(config, true, position, "skip", defValue);
        }

        public long getStep(String position, long defValue) {
            return getLongValue(config, true, position, "step", defValue);
        }

        public long getStartAt(String position, long defValue) {
            return getLongValue(config, true, position, "startAt", defValue);
        }

        public boolean getRandom(String position) {
            return getBooleanValue(config, true, position, "random", false);
        }

        public boolean getShowAdInAppOnly(String position, boolean defValue) {
            return getBooleanValue(config, true, position, "in_app_only", defValue);
        }

        public boolean useGlobalCache(String position, boolean defValue) {
            return getBooleanValue(config, true, position, "global_cache", defValue);
        }

        /**
         * Reads position → percent → af.
         */
        public long getAfPercent(String position, int defValue) {
            return getNestedLongValue(config, true, position, "percent", "af", defValue);
        }

        public long getDistanceSize(String position, long defValue) {
            return getLongValue(config, true, position, "distance", defValue);
        }

        public long getPriority(String position, long defValue) {
            return getLongValue(config, true, position, "priority", defValue);
        }

        public boolean isFullScreen(String position, boolean defValue) {
            return getBooleanValue(config, true, position, "fullScreen", defValue);
        }

        public boolean isForward(String position, boolean defValue) {
            return getBooleanValue(config, true, position, "forward", defValue);
        }

        /**
         * Once a "time" field exists, the result starts at false and becomes true only if
         * currentHour is listed. Example: time [8,20] → true at hour 20, false at hour 9. The
         * default applies only when the field is absent.
         */
        public boolean isInTimeSchedule(Context context, String position, int currentHour, boolean defValue) {
            JSONObject json = findConfigObject(config, true, position, "time");
            boolean result = defValue;
            if (json != null) {
                result = false;
            	JSONArray timeArray = json.optJSONArray("time");
                for (int i  = 0; i < timeArray.length(); i++) {
                    try {
                        int hour = (Integer) timeArray.get(i);
                        if (hour == currentHour) {
                            result = true;
                            break;
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
            return result;
        }

        public long getValue(String position, String key, long defValue) {
            return getLongValue(config, true, position, key, defValue);
        }

        public boolean getValue(String position, String key, boolean defValue) {
            return getBooleanValue(config, true, position, key, defValue);
        }

        /**
         * Seconds are converted to ms; a negative or missing value returns the default unchanged.
         */
        public long getKeep(String position, long defValue) {
            long value = getLongValue(config, true, position, "keep", -1);
            return (value >= 0 ? value * 1000 : defValue);
        }

        public long getStyle(String position, long defValue) {
            long value = getLongValue(config, true, position, "style", -1);
            return (value >= 0 ? value : defValue);
        }

        /**
         * Looks up global → debug → adurl → position, with the wifi/apn variant first. When
         * enabled, it is true for the request phase if event is "req", and for the other phase if
         * event is anything else. Example: with event "req", onRequesting true → true and false →
         * false.
         */
        public boolean sendAdDebug(String position, boolean onRequesting) {
            boolean enable = false;
            JSONObject json = findConfigObject(config, true, "global", "debug", "adurl", position);
            if (json != null && json.optJSONObject(position) != null) {
            	json = json.optJSONObject(position);
                int enInt = json.optInt("enable", 0);
                if (enInt == 1) {
                    String method = json.optString("event");
                    enable = onRequesting == method.equals("req");
                }
            }
            return enable;
        }

        public String getFatKey() {
            String fatKey = null;
            JSONArray jsonArray = getArrayValue(config, true, "global", "fks", new JSONArray());
            int len = jsonArray.length();
            // Without fat keys the result stays null and the caller keeps the placement's key.
            if (len > 0) {
                int index = random.nextInt(len);
                fatKey = jsonArray.optString(index);
            }
            return fatKey;
        }

        /**
         * nextInt(100) gives 0–99, so fkc is the chance in percent, 70 by default. 0 never passes
         * and 100 always does.
         */
        public boolean useFatKeyClick() {
            int rand = random.nextInt(100);
            return rand < getLongValue(config, true, "global", "fkc", 70);
        }

        /**
         * Compares against every entry of global.fks; an empty key is never a fat key.
         */
        public boolean isFatKey(String key) {
            boolean result = false;
            if (!TextUtils.isEmpty(key)) {
                JSONArray jsonArray = getArrayValue(config, true, "global", "fks", new JSONArray());
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (key.equals(jsonArray.optString(i))) {
                            result = true;
                            break;
                        }
                    }
                }
            }
            return result;
        }

        /**
         * The default of -1 can never exceed a roll of 0 or more, so with no "fkp" the result is
         * always false.
         */
        public boolean useFatKeyPercent(String position) {
            return random.nextInt(100) < getLongValue(config, true, position, "fkp", -1);
        }

        public Map<String, Integer> getAdPercentMap(String position) {
            return getPercentMap(position, "percent");
        }

        public int getTotalAdPercent(String position) {
            return getTotalPercent(position, "percent");
        }

        public Map<String, Integer> getTopPercentMap(String position) {
            return getPercentMap(position, "top_percent");
        }

        public int getTotalTopPercent(String position) {
            return getTotalPercent(position, "top_percent");
        }

        public Map<String, Integer> getContentPercentMap(String position) {
            return getPercentMap(position, "ct_percent");
        }

        public int getTotalContentPercent(String position) {
            return getTotalPercent(position, "ct_percent");
        }

        /**
         * Reuses the percent parser, so box values are read as integers per key.
         */
        public Map<String, Integer> getBoxConfMap(String position) {
            return getPercentMap(position, "box");
        }

        /**
         * Returns null when global.freeze has no entry for this placement. A non-object entry
         * gives a disabled FreezeConfig.
         */
        public FreezeConfig getFreezeConfig(Context context, String placement) {
            JSONObject confJson = findConfigObject(config, true, "global", "freeze", placement);
            return confJson == null ? null : new FreezeConfig(context, confJson.optJSONObject(placement), placement);
        }

        public PriorityAdConfig getPriorAdConfig(Context context) {
            JSONObject confJson = findConfigObject(config, true, "global", "pr");
            return confJson == null ? null : new PriorityAdConfig(context, confJson.optJSONObject("pr"));
        }

        /**
         * Skips the network variant and reads only global.hash. ConfigFetchThread sends this value
         * with its request.
         */
        public String getHash(Context context) {
            return getStringValue(config, false, "global", "hash", "");
        }


        /**
         * Reads global.ttl.field in seconds and returns ms; a missing value gives 0.
         */
        public long getGlobalTtl(Context context, String field) {
            return getNestedLongValue(config, false, "global", "ttl", field, 0) * 1000;
        }

        public boolean isGlobalFbCacheEnabled(Context context) {
            return getBooleanValue(config, true, "global", "fbcache", true);
        }

        public boolean isGlobalSoCacheEnabled(Context context) {
            return getBooleanValue(config, true, "global", "socache", true);
        }

        /**
         * network 0 never caches, 1 (the default) caches only on Wi-Fi, and any other value caches
         * on any connection. After that, currentHour must appear in "schedule". Example: with
         * network 1 on a mobile connection → false.
         */
        public boolean isScheduleCacheEnabled(Context context, int currentHour) {
            boolean result = false;
            if (NetworkUtils.isNetworkAvailable(context)) {
                JSONObject configObj = findConfigObject(config, true, "global", "cache_strategy");
                if (configObj != null) {
                    configObj = configObj.optJSONObject("cache_strategy");
                    int network = configObj.optInt("network", 1);
                    if (network != 0 && (network != 1 || NetworkUtils.isWifiAvailable(context))) {
                        JSONArray timeArray = configObj.optJSONArray("schedule");
                        for (int i = 0; i < timeArray.length(); i++) {
                            try {
                                int hour = (Integer) timeArray.get(i);
                                if (hour == currentHour) {
                                    result = true;
                                    break;
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                }
            }
            return result;
        }

        public String getDockUrl(Context context) {
            return getNestedStringValue(config, true, "global", "dock", "url", "");
        }

        public long getDockUrlPercent(Context context) {
            return getNestedLongValue(config, true, "global", "dock", "percent", 0);
        }

        public long getDockDelay(Context context) {
            // The delay is converted from seconds to ms; a missing value gives 0.
            return getNestedLongValue(config, true, "global", "dock", "delay", 0) * 1000;
        }

        /**
         * Each key of the object maps to its int value, and non-numeric values become 0. A missing
         * field gives an empty map, never null. Example: {"fb":60,"gg":40} gives two entries.
         */
        private Map<String, Integer> getPercentMap(String placement, String field) {
            JSONObject configObj = findConfigObject(config, true, placement, field);
            if (configObj != null) {
                configObj = configObj.optJSONObject(field);
            }
            Map<String, Integer> percentMap = new HashMap<String, Integer>();
            if (configObj != null && configObj.length() > 0) {
                Iterator itr = configObj.keys();
                String key;
                while (itr.hasNext()) {
                    key = (String) itr.next();
                    percentMap.put(key, configObj.optInt(key, 0));
                }
            }
            return percentMap;
        }

        /**
         * Sums the map values, and a sum of 0 or less becomes 100. Example: {"fb":60,"gg":40} →
         * 100, {"fb":30} → 30, and an empty map → 100.
         */
        private int getTotalPercent(String placement, String field) {
            Map<String, Integer> percentMap = getPercentMap(placement, field);
            int percentTotal = 0;
            Set<String> keySet = percentMap.keySet();
            for (String key : keySet) {
                percentTotal += percentMap.get(key);
            }
            if (percentTotal <= 0) {
                percentTotal = 100;
            }
            return percentTotal;
        }
    }
}
