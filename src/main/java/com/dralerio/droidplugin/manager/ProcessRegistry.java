/*
 * Keeps one ProcessItem per stub process name, in insertion order, and answers lookups by stub
 * name, pid, target process name and package. assignStub, bindStubProvider, onComponentCreated and
 * onProcessBound make an item on first use; only removeProcess and clear drop one. Registry
 * methods lock the registry, while an item's intent-sender methods lock the item itself. Item
 * fields read through the plain getters are not guarded by either lock.
 */
package com.dralerio.droidplugin.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One item per stub process that is assigned to a plugin process: what it runs, its pid and the
 * binder of its client once it is bound.
 */
class ProcessRegistry {
    /**
     * Insertion order means that lookups by pid or target name return the earliest matching item.
     */
    private final Map<String, ProcessItem> items = new LinkedHashMap<String, ProcessItem>();

    static class ProcessItem {
        /** the stub process, "<host>:Plugin<n>" */
        String processName;
        private String targetProcessName;
        private String packageName;
        /**
         * Stays -1 until onComponentCreated or onProcessBound sets it, so findByPid(-1) would
         * match any item not yet given a pid.
         */
        private int pid = -1;
        /**
         * Only onComponentCreated sets this; an item reached only through onProcessBound keeps -1.
         */
        private int uid = -1;
        private IBinder client;
        private boolean bound;
        /**
         * Each package appears once, in order of first arrival; addPackage skips null.
         */
        private final List<String> packages = new ArrayList<String>();
        /**
         * Filled by onComponentCreated; onComponentDestroyed removes entries that match by name
         * and package.
         */
        private final Set<ServiceInfo> services = new HashSet<ServiceInfo>();
        /**
         * Keyed by stub provider name; the value is the plugin provider that the stub stands for.
         */
        private final Map<String, ProviderInfo> providers = new HashMap<String, ProviderInfo>();
        /**
         * Intent-sender binders registered in this process, mapped to the package that registered
         * them.
         */
        private final Map<IBinder, String> intentSenders = new HashMap<IBinder, String>();

        ProcessItem(String processName) {
            this.processName = processName;
        }

        private void addPackage(String pkg) {
            if (pkg != null && !packages.contains(pkg)) {
                packages.add(pkg);
            }
        }

        public String getTargetProcessName() {
            return targetProcessName;
        }

        public boolean isBound() {
            return bound;
        }

        public synchronized String getPackageForBinder(IBinder token) {
            return intentSenders.get(token);
        }

        public synchronized void registerIntentSender(IBinder target, Intent[] allIntents, String pkg) {
            intentSenders.put(target, pkg);
        }

        public synchronized int getVUidForIntentSender(IBinder sender) {
            // Any registered sender yields the item's uid, which is -1 if onComponentCreated never
            // ran for this item.
            return intentSenders.containsKey(sender) ? uid : -1;
        }

        public Set<ServiceInfo> getServices() {
            return services;
        }

        public IBinder getClient() {
            return client;
        }

        public IBinder getBinder() {
            // Returns the same client as getClient.
            return client;
        }

        public List getPackages() {
            return packages;
        }

        public int getPid() {
            return pid;
        }

        public int getUid() {
            return uid;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /**
     * The context is not used; init only empties the registry.
     */
    void init(Context context) {
        clear();
    }

    synchronized void clear() {
        items.clear();
    }

    /**
     * The item of the stub process, made on first use.
     */
    private ProcessItem itemFor(String stubProcessName) {
        ProcessItem item = items.get(stubProcessName);
        if (item == null) {
            item = new ProcessItem(stubProcessName);
            items.put(stubProcessName, item);
        }
        return item;
    }

    /**
     * Removes only the first item found with this pid; the vuid plays no part.
     */
    synchronized ProcessItem removeProcess(int pid, int vuid) {
        ProcessItem item = findByPid(pid);
        if (item != null) {
            items.remove(item.processName);
        }
        return item;
    }

    /**
     * The stub process that runs, or is assigned to, the component's process.
     */
    synchronized String findProcessName(ComponentInfo info) {
        for (ProcessItem item : items.values()) {
            // A null component processName matches nothing. Example: a component in process P
            // returns the stub name of the item whose target is P.
            if (info.processName != null && info.processName.equals(item.targetProcessName)) {
                return item.processName;
            }
        }
        return null;
    }

    synchronized boolean isStubUsed(ProviderInfo stub) {
        ProcessItem item = items.get(stub.processName);
        // A stub provider counts as used only once its name is in its item's providers map; an
        // existing item alone is not enough.
        return item != null && item.providers.containsKey(stub.name);
    }

    synchronized void bindStubProvider(ProviderInfo stub, ProviderInfo target) {
        // Makes the item if it is absent, without setting a target process.
        itemFor(stub.processName).providers.put(stub.name, target);
    }

    synchronized boolean isProcessUsed(String stubProcessName) {
        // True as soon as an item exists for the name, whether or not it has a pid.
        return items.containsKey(stubProcessName);
    }

    /**
     * Reserves the stub's process for the target's process.
     */
    synchronized void assignStub(ComponentInfo stub, ComponentInfo target) {
        ProcessItem item = itemFor(stub.processName);
        // A later assignment to the same stub replaces the target and main package, while packages
        // keeps growing.
        item.targetProcessName = target.processName;
        item.packageName = target.packageName;
        item.addPackage(target.packageName);
        // For a provider stub the target must also be a ProviderInfo, or the cast throws
        // ClassCastException.
        if (stub instanceof ProviderInfo) {
            item.providers.put(stub.name, (ProviderInfo) target);
        }
    }

    synchronized void onComponentCreated(int pid, int vuid, ComponentInfo plugin, ComponentInfo stub) {
        ProcessItem item = itemFor(stub.processName);
        item.pid = pid;
        item.uid = vuid;
        item.addPackage(plugin.packageName);
        // Only services and providers are recorded; other components just set the pid, uid and
        // package.
        if (plugin instanceof ServiceInfo) {
            item.services.add((ServiceInfo) plugin);
        } else if (plugin instanceof ProviderInfo) {
            item.providers.put(stub.name, (ProviderInfo) plugin);
        }
    }

    synchronized void onComponentDestroyed(int pid, int vuid, ComponentInfo plugin, ComponentInfo stub) {
        // No item for the stub means nothing to remove; this method never creates one.
        ProcessItem item = items.get(stub.processName);
        if (item != null) {
            // the infos come through a binder, so an equal one is not the same object
            for (ServiceInfo service : new ArrayList<ServiceInfo>(item.services)) {
                // Providers and the item itself stay even after its last service goes.
                if (service.name.equals(plugin.name) && service.packageName.equals(plugin.packageName)) {
                    item.services.remove(service);
                }
            }
        }
    }

    /**
     * flags is not kept; bound marks that the item now has a client binder.
     */
    synchronized void onProcessBound(int pid, String stub, String target, String pkg, IBinder client, int flags) {
        ProcessItem item = itemFor(stub);
        item.pid = pid;
        item.targetProcessName = target;
        item.packageName = pkg;
        item.addPackage(pkg);
        item.client = client;
        item.bound = true;
    }

    synchronized Collection getProcessItems(int pid) {
        // Returns a fresh list, so callers can iterate it without holding the lock.
        List<ProcessItem> found = new ArrayList<ProcessItem>();
        for (ProcessItem item : items.values()) {
            if (item.pid == pid) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * The client of the process that runs the component's process.
     */
    synchronized IBinder getClientBinder(ComponentInfo info) {
        // Null info or an unassigned process gives null. The name found is a key of items under
        // the same lock, so the get cannot miss.
        String stubProcessName = info != null ? findProcessName(info) : null;
        return stubProcessName != null ? items.get(stubProcessName).client : null;
    }

    synchronized List<ProcessItem> getAllItems() {
        // Copies the list of items, but the items themselves are shared.
        return new ArrayList<ProcessItem>(items.values());
    }

    synchronized ProcessItem findByPid(int pid) {
        for (ProcessItem item : items.values()) {
            if (item.pid == pid) {
                return item;
            }
        }
        return null;
    }

    synchronized String getProcessName(int pid) {
        ProcessItem item = findByPid(pid);
        return item != null ? item.processName : null;
    }

    synchronized int getProcessCount() {
        // Counts every item, including ones that have no pid yet.
        return items.size();
    }

    synchronized List getItemsToKill(Set procNames) {
        List<ProcessItem> found = new ArrayList<ProcessItem>();
        for (ProcessItem item : items.values()) {
            // Matches on the target process name, not the stub name.
            if (procNames.contains(item.targetProcessName)) {
                found.add(item);
            }
        }
        return found;
    }

    synchronized List getItemsForPackage(String packageName) {
        List<ProcessItem> found = new ArrayList<ProcessItem>();
        for (ProcessItem item : items.values()) {
            // Matches any item that ever held the package, not just the one whose main packageName
            // it is.
            if (item.packages.contains(packageName)) {
                found.add(item);
            }
        }
        return found;
    }
}
