/*
 * Collects, from the host's activities, services and providers in that order, each component whose
 * process name parsePluginId accepts, and groups them by that process name. It also records which
 * of those processes are marked in use. init must run before any lookup finds anything, and clear
 * empties both the stubs and the used set. Every public step holds the object's lock, so the
 * free-process list and the stub lookups always see the same map.
 */
package com.dralerio.droidplugin.manager;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralerio.droidplugin.R;
import com.dralerio.whitelist.PluginProcessIndex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stub activities, services and providers that the host manifest declares, per ":Plugin<n>"
 * process, and which of those processes are taken by a running plugin process.
 */
class StubInfoStore {
    /**
     * Keeps process names in the order add first meets them, so getStubProcessNames lists them
     * that way. For example, activities in ":Plugin2" then ":Plugin1" give ":Plugin2" first, even
     * if a service of ":Plugin1" is declared earlier.
     */
    private final Map<String, List<ComponentInfo>> stubs = new LinkedHashMap<String, List<ComponentInfo>>();
    private final Set<String> usedProcesses = new HashSet<String>();

    /**
     * Appends to what is already stored, so a second call without clear lists each stub twice in
     * its process.
     */
    synchronized void init(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo host = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
        add(host.activities);
        add(host.services);
        add(host.providers);
    }

    private void add(ComponentInfo[] infos) {
        if (infos == null) {
            return;
        }
        for (ComponentInfo info : infos) {
            // A negative id from parsePluginId marks a process outside the plugin set, and a null
            // process name is skipped before parsing.
            if (info.processName == null || PluginProcessIndex.parsePluginId(info.processName) < 0) {
                continue;
            }
            List<ComponentInfo> list = stubs.get(info.processName);
            if (list == null) {
                list = new ArrayList<ComponentInfo>();
                stubs.put(info.processName, list);
            }
            list.add(info);
        }
    }

    synchronized void clear() {
        stubs.clear();
        usedProcesses.clear();
    }

    /**
     * A set, so marking a process twice and releasing it once leaves it free again.
     */
    synchronized void markStubProcessUsed(String stubProcessName) {
        usedProcesses.add(stubProcessName);
    }

    synchronized void releaseStubProcess(String stubProcessName, String targetProcessName) {
        usedProcesses.remove(stubProcessName);
    }

    /**
     * The stub processes that no plugin process is bound to, in manifest order.
     */
    synchronized List<String> getStubProcessNames(String targetProcessName) {
        List<String> names = new ArrayList<String>();
        // With stubs in ":Plugin1" and ":Plugin2" and only ":Plugin1" marked, the result is
        // [":Plugin2"]; an empty store gives an empty list, never null.
        for (String name : stubs.keySet()) {
            if (!usedProcesses.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Stubs of the target's kind in that process; for an activity, the opaque ones of its launch
     * mode.
     */
    @SuppressWarnings("unchecked")
    synchronized <T extends ComponentInfo> List<T> findStubs(String procName, T target) {
        if (target instanceof ActivityInfo) {
            return (List<T>) findStubActivities(procName, (ActivityInfo) target, false);
        }
        List<T> found = new ArrayList<T>();
        List<ComponentInfo> list = stubs.get(procName);
        if (list != null) {
            for (ComponentInfo stub : list) {
                // The exact runtime class decides the kind, so a ServiceInfo target only picks
                // ServiceInfo stubs and a ProviderInfo target only ProviderInfo ones.
                if (stub.getClass() == target.getClass()) {
                    found.add((T) stub);
                }
            }
        }
        return found;
    }

    /**
     * Stub activities of that process with the target's launch mode; transparent ones wear the
     * dialog theme.
     */
    synchronized List<ActivityInfo> findStubActivities(String procName, ActivityInfo target, boolean transparent) {
        List<ActivityInfo> found = new ArrayList<ActivityInfo>();
        List<ComponentInfo> list = stubs.get(procName);
        if (list != null) {
            for (ComponentInfo stub : list) {
                if (stub instanceof ActivityInfo && ((ActivityInfo) stub).launchMode == target.launchMode
                        && (((ActivityInfo) stub).theme == R.style.DroidPluginThemeDialog) == transparent) {
                    found.add((ActivityInfo) stub);
                }
            }
        }
        return found;
    }
}
