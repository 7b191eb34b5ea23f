/*
 * Keeps a registry of live activities keyed by their window token, which is read by reflection
 * from the private mToken field, and finishes them on request. Registration, lookup and removal
 * all lock the shared map, so callers on different threads see one consistent view. Finishing
 * first asks the system activity manager to finish the token through reflection, with the call
 * signature chosen by SDK level. It falls back to Activity.finish() when that call fails or
 * returns false.
 */
package com.dralerio.droidplugin.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.IBinder;

import com.dralerio.droidplugin.reflect.MethodInvoker;
import com.dralerio.droidplugin.reflect.ReflectUtils;
import com.dralerio.helper.compat.ActivityManagerHolder;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ActivityFinisher {

    /**
     * System activity manager, fetched on the first tryFinishActivity call and reused on every
     * later call.
     */
    private static Object activityManager;

    public static void recordLaunch(Activity act, ActivityInfo info, ActivityInfo stubInfo, Intent intent) {
    }

    private final static String TAG = ActivityFinisher.class.getSimpleName();


    /**
     * Pairs a registered activity with the two infos it was registered with; the token is captured
     * once, at construction.
     */
    private static class ActivityRecord {
        private final Activity activity;
        private final ActivityInfo activityInfo;
        private final ActivityInfo targetInfo;
        private IBinder token;

        private ActivityRecord(Activity activity, ActivityInfo activityInfo, ActivityInfo targetInfo) {
            this.activity = activity;
            this.activityInfo = activityInfo;
            this.targetInfo = targetInfo;
            // finishAllActivities uses this stored token to find the record again in the map.
            this.token = getActivityToken(this.activity);
        }

        public Activity getActivity() {
            return activity;
        }
    }

    /**
     * Maps window token to ActivityRecord, and every access locks the map itself. A token that
     * could not be read is stored under the null key, which HashMap keeps only once, so a second
     * such registration replaces the first.
     */
    private static Map activityRecords = new HashMap();

    /**
     * Returns null when reading the field throws IllegalAccessException; that exception is only
     * printed.
     */
    public static final IBinder getActivityToken(Activity activity) {
        IBinder mToken = null;
        try {
            mToken = (IBinder) ReflectUtils.getField(activity, "mToken");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return mToken;
    }

    public static void registerActivity(Activity activity, ActivityInfo info, ActivityInfo stubInfo) {
        synchronized (activityRecords) {
            ActivityRecord record = new ActivityRecord(activity, info, stubInfo);
            // Registering the same activity again replaces its record, because the token key is
            // the same.
            activityRecords.put(getActivityToken(activity), record);
        }
    }

    public static Activity getActivity(IBinder token) {
        synchronized (activityRecords) {
            ActivityRecord record = (ActivityRecord) activityRecords.get(token);
            if (record != null) {
                return record.getActivity();
            } else {
                return null;
            }
        }
    }

    /**
     * The infos the activity of the token was registered with, or null for an unknown token.
     */
    public static ActivityInfo[] getActivityInfos(IBinder token) {
        synchronized (activityRecords) {
            ActivityRecord record = (ActivityRecord) activityRecords.get(token);
            // Element 0 is the info passed as info to registerActivity and element 1 the one
            // passed as stubInfo.
            return record != null ? new ActivityInfo[]{record.activityInfo, record.targetInfo} : null;
        }
    }

    public static void unregisterActivity(Activity activity) {
        synchronized (activityRecords) {
            // The token is read again here, so removal finds the record only while mToken still
            // holds the value it had at registration.
            activityRecords.remove(getActivityToken(activity));
        }
    }

    /**
     * Returns 1 for any registered token, whether the system call or the finish() fallback did the
     * work, and 0 for an unknown token without touching anything.
     */
    public static int finishActivity(IBinder token) {
        Activity act = getActivity(token);
        if (act != null) {
            if (tryFinishActivity(act)) {
                return 1;
            } else {
                act.finish();
                return 1;
            }
        }
        return 0;
    }

    public static void finishAllActivities() {
        Collection records;
        synchronized (activityRecords) {
            // The values are copied under the lock and finished outside it, so the map stays
            // unlocked while activities finish.
            records = new ArrayList(activityRecords.values());
        }
        if (records.size() > 0) {
            for (ActivityRecord record : (Collection<ActivityRecord>) records) {
                // Looking the record up again skips an activity that was unregistered after the
                // snapshot was taken.
                Activity act = getActivity(record.token);
                if (act != null && !tryFinishActivity(act)) {
                    act.finish();
                }
            }
        }
    }


    // asks the system activity manager to finish the activity through its token
    private static boolean tryFinishActivity(Activity activity) {
        try {
            if (activityManager == null) {
                activityManager = ActivityManagerHolder.getActivityManager();
            }
            // The token and the result code and data already set on the activity are read from its
            // private fields, so the request carries that result.
            Object mToken = ReflectUtils.getField(activity, "mToken");
            Object mResultCode = ReflectUtils.getField(activity, "mResultCode");
            Object mResultData = ReflectUtils.getField(activity, "mResultData");
            // From Lollipop on, the call takes a fourth boolean, passed as false; earlier levels
            // take only the token, result code and data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Class[] types = new Class[]{IBinder.class, int.class, Intent.class, boolean.class};
                // If the invoked method returns null, unboxing throws, the Throwable catch takes
                // it, and false is returned.
                return (Boolean) MethodInvoker.invoke(activityManager, "finishActivity", types, new Object[]{mToken, mResultCode, mResultData, false});
            } else {
                Class[] types = new Class[]{IBinder.class, int.class, Intent.class};
                return (Boolean) MethodInvoker.invoke(activityManager, "finishActivity", types, new Object[]{mToken, mResultCode, mResultData});
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Every failure path ends here, so the caller falls back to Activity.finish().
        return false;
    }
}
