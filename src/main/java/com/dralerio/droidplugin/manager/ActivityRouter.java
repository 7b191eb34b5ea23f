package com.dralerio.droidplugin.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IBinder;

import com.dralerio.helper.compat.IntentRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Knows the plugin activities running in stubs by their tokens, and for each one started for a
 * result, the activity that waits for it.
 */
class ActivityRouter {

    static class Route {
        IBinder resultTo;
        String resultWho;
        ActivityInfo caller;
    }

    /** an activity on its way to a stub, or running in one */
    private static class Launch {
        ActivityInfo target;
        ActivityInfo stub;
        Intent intent;
        Route route;
        int pid;
    }

    private final ProcessRegistry processRegistry;
    private final Context context;
    private final List<Launch> pending = new ArrayList<Launch>();
    private final Map<IBinder, Launch> running = new HashMap<IBinder, Launch>();

    ActivityRouter(ProcessRegistry processRegistry, Context context) {
        this.processRegistry = processRegistry;
        this.context = context;
    }

    private static boolean same(ActivityInfo a, ActivityInfo b) {
        return a.packageName.equals(b.packageName) && a.name.equals(b.name);
    }

    int launchInRunningProcess(Intent intent, ActivityInfo target, ActivityInfo stub, IBinder token, int requestCode) {
        return launch(intent, target, stub, token, requestCode);
    }

    int launchInNewProcess(ActivityInfo stub, Intent intent, ActivityInfo target, IBinder token, int requestCode) {
        return launch(intent, target, stub, token, requestCode);
    }

    /**
     * Remembers the launch until its activity is created, with the route back to the caller when
     * a result is asked for. The stub is started from the manager's context, outside any task, so
     * its intent needs a new task.
     */
    private synchronized int launch(Intent intent, ActivityInfo target, ActivityInfo stub, IBinder token, int requestCode) {
        Launch launch = new Launch();
        launch.target = target;
        launch.stub = stub;
        launch.intent = intent;
        Launch caller = token != null ? running.get(token) : null;
        if (caller != null && requestCode >= 0) {
            launch.route = new Route();
            launch.route.resultTo = token;
            launch.route.caller = caller.target;
        }
        pending.add(launch);
        return Intent.FLAG_ACTIVITY_NEW_TASK;
    }

    synchronized void onActivityCreated(ActivityInfo plugin, ActivityInfo stub, int pid, IBinder token) {
        Launch created = null;
        for (Iterator<Launch> it = pending.iterator(); it.hasNext(); ) {
            Launch launch = it.next();
            if (same(launch.target, plugin)) {
                created = launch;
                it.remove();
                break;
            }
        }
        if (created == null) {
            created = new Launch();
            created.target = plugin;
        }
        created.stub = stub;
        created.pid = pid;
        running.put(token, created);
    }

    synchronized void onActivityDestroyed(ActivityInfo plugin, ActivityInfo stub, int pid, IBinder token) {
        running.remove(token);
    }

    synchronized void onProcessDied(int pid, int vuid) {
        for (Iterator<Launch> it = running.values().iterator(); it.hasNext(); ) {
            if (it.next().pid == pid) {
                it.remove();
            }
        }
    }

    IntentRecord resolveRequest(IntentRecord record) {
        return record;
    }

    synchronized Route findRoute(IBinder token) {
        Launch launch = running.get(token);
        return launch != null ? launch.route : null;
    }

    synchronized ActivityInfo getCallingActivityInfo(IBinder token) {
        Route route = findRoute(token);
        return route != null ? route.caller : null;
    }

    ComponentName getCallingActivity(IBinder token) {
        ActivityInfo caller = getCallingActivityInfo(token);
        return caller != null ? new ComponentName(caller.packageName, caller.name) : null;
    }

    synchronized void releaseToken(IBinder token) {
        Launch launch = running.get(token);
        if (launch != null) {
            launch.route = null;
        }
    }

    /**
     * A clone launched again from its icon: while the activity its icon started still runs, the
     * root intent of its stub is sent again, which brings that task to the front.
     */
    synchronized boolean tryResumeExisting(Intent intent, ActivityInfo target) {
        for (Launch launch : running.values()) {
            if (same(launch.target, target) && launch.intent != null && isLauncherIntent(launch.intent)
                    && processRegistry.isProcessUsed(launch.stub.processName)) {
                Intent resume = new Intent();
                resume.setComponent(new ComponentName(launch.stub.packageName, launch.stub.name));
                resume.setType(String.valueOf(launch.intent.hashCode()));
                resume.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(resume);
                return true;
            }
        }
        return false;
    }

    private static boolean isLauncherIntent(Intent intent) {
        Set<String> categories = intent.getCategories();
        return Intent.ACTION_MAIN.equals(intent.getAction()) && categories != null
                && categories.contains(Intent.CATEGORY_LAUNCHER);
    }
}
