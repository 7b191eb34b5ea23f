/*
 * Base of the plugin activity manager that the manager service calls. Its concrete code does three
 * jobs. attach collects the host manifest's receivers whose process name parses to a plugin id,
 * and selectStubReceiver maps a target onto one of them through the abstract resolveActivityInfo.
 * registerCallback keeps one callback per pid, which is dropped when that process's token dies or
 * on release. attach must run before selectStubReceiver, since stubReceivers starts empty.
 * binderDied calls the overridable onProcessDied, so a subclass hears of each registered process's
 * death there.
 */
package com.dralerio.droidplugin.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.dralerio.droidplugin.core.PluginClient;
import com.dralerio.droidplugin.pm.ApplicationCallback;
import com.dralerio.droidplugin.pm.PluginManager;
import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.droidplugin.process.ProcessRecord;
import com.dralerio.helper.LogHelper;
import com.dralerio.helper.compat.IntentRecord;
import com.dralerio.whitelist.PluginProcessIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The activity manager of the plugin world, as the manager service calls it: the calls of the
 * plugin processes, the stub receivers of the manifest, and the death of the processes that
 * registered a callback.
 */
public abstract class BaseActivityManager {
    private static final String TAG = "BaseActivityManager";

    protected Context context;
    protected PluginManager pluginManager;
    /**
     * Host receivers that run in a plugin process. attach fills this list, release empties it, and
     * selectStubReceiver scans it in manifest order.
     */
    private final List<ActivityInfo> stubReceivers = new ArrayList<ActivityInfo>();
    /**
     * One entry per pid, guarded by locking on the array itself; registering the same pid again
     * replaces the stored entry.
     */
    private final SparseArray<ProcessCallback> callbacks = new SparseArray<ProcessCallback>();

    /** a plugin process that registered: its callback, and its token that tells of its death */
    private class ProcessCallback implements IBinder.DeathRecipient {
        final int pid;
        final int vuid;
        final ApplicationCallback callback;
        final IBinder token;

        ProcessCallback(int pid, int vuid, ApplicationCallback callback, IBinder token) {
            this.pid = pid;
            this.vuid = vuid;
            this.callback = callback;
            this.token = token;
        }

        /**
         * Runs on a binder thread when the process holding token dies; the pid and vuid kept here
         * are what onProcessDied takes.
         */
        @Override
        public void binderDied() {
            LogHelper.i(TAG, "process died pid=%d", pid);
            onProcessDied(pid, vuid);
        }
    }

    public BaseActivityManager(Context context) {
        this.context = context;
    }

    /**
     * Reads the host's own package info with GET_RECEIVERS and throws NameNotFoundException if it
     * is not found. Each call appends the matching receivers again, so two calls without a release
     * in between list them twice.
     */
    public void attach(PluginManagerService server) throws PackageManager.NameNotFoundException {
        pluginManager = server.getPluginManager();
        ActivityInfo[] receivers = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_RECEIVERS).receivers;
        // receivers is null when the manifest declares none, and then nothing is added.
        if (receivers != null) {
            for (ActivityInfo receiver : receivers) {
                // The null check comes first so parsePluginId never sees a null name; a result of
                // zero or more marks a plugin process.
                if (receiver.processName != null && PluginProcessIndex.parsePluginId(receiver.processName) >= 0) {
                    stubReceivers.add(receiver);
                }
            }
        }
    }

    /**
     * Unlinks every death recipient before clearing, so a later death no longer reaches
     * onProcessDied; the callbacks themselves are not told.
     */
    public void release() {
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++) {
                ProcessCallback registered = callbacks.valueAt(i);
                registered.token.unlinkToDeath(registered, 0);
            }
            callbacks.clear();
        }
        // stubReceivers is cleared outside the callbacks lock.
        stubReceivers.clear();
    }

    /**
     * The process has died: its callback goes.
     */
    protected void onProcessDied(int pid, int vuid) {
        synchronized (callbacks) {
            // A pid that never registered, or whose link failed, has no entry, and then nothing
            // happens.
            ProcessCallback registered = callbacks.get(pid);
            if (registered != null) {
                // After a death unlinkToDeath just returns false; unlinking then removing means a
                // later release skips this entry.
                registered.token.unlinkToDeath(registered, 0);
                callbacks.remove(pid);
            }
        }
    }

    /**
     * Keeps the callback of a plugin process, and hears of its death through its token.
     */
    public boolean registerCallback(int pid, int vuid, ApplicationCallback call, IBinder token) {
        ProcessCallback registered = new ProcessCallback(pid, vuid, call, token);
        try {
            // linkToDeath throws RemoteException when the token's process is already dead; then
            // nothing is stored and false is returned.
            token.linkToDeath(registered, 0);
        } catch (RemoteException e) {
            // the process is gone already
            onProcessDied(pid, vuid);
            return false;
        }
        // Stored only after the link succeeded, so every stored entry has a live link for release
        // and onProcessDied to undo.
        synchronized (callbacks) {
            callbacks.put(pid, registered);
        }
        return true;
    }

    /**
     * The stub receiver of the process that runs, or will run, the target's process.
     */
    public ActivityInfo selectStubReceiver(ActivityInfo targetInfo) throws RemoteException {
        // Any RemoteException from resolveActivityInfo passes straight to the caller.
        ActivityInfo stubActivity = resolveActivityInfo(targetInfo);
        // The first receiver whose process name equals the stub activity's wins. Example: a stub
        // activity in a plugin process gets the receiver declared for that same process.
        for (ActivityInfo receiver : stubReceivers) {
            if (receiver.processName.equals(stubActivity.processName)) {
                return receiver;
            }
        }
        // Reached when no receiver shares the stub's process, including when attach has not run;
        // the caller gets it as a RemoteException.
        throw new RemoteException("no stub receiver in " + stubActivity.processName);
    }

    public abstract ProviderInfo resolveProvider(int pid, int vuid, ProviderInfo providerInfo);

    public abstract ServiceInfo resolveStubService(int pid, int vuid, ServiceInfo serviceInfo);

    public abstract ServiceInfo resolveService(int pid, int vuid, ServiceInfo serviceInfo);

    public abstract void onActivityCreated(int pid, int vuid, ActivityInfo pluginActivity, ActivityInfo stubActivity, IBinder token);

    public abstract void onActivityDestroyed(int pid, int vuid, ActivityInfo pluginActivity, ActivityInfo stubActivity, IBinder token);

    public abstract void onActivityStarted(int pid, int vuid, ActivityInfo pluginActivity, ActivityInfo stubActivity, Intent intent);

    public abstract void onServiceCreated(int pid, int vuid, ServiceInfo pluginService, ServiceInfo stubService);

    public abstract void onServiceDestroyed(int pid, int vuid, ServiceInfo pluginService, ServiceInfo stubService);

    public abstract void onProviderCreated(int pid, int vuid, ProviderInfo pluginProvider, ProviderInfo stubProvider);

    public abstract void onProcessBound(int pid, int vuid, String stub, String target, String packageName, IBinder client, int flags);

    public abstract List getProcessItems(int pid);

    public abstract ActivityInfo resolveActivity(int callingPid, int vuid, ActivityInfo targetInfo, Intent intent, IBinder token, int requestCode);

    public abstract ActivityInfo resolveActivityInfo(ActivityInfo targetInfo) throws RemoteException;

    public abstract int getServiceType(PluginClient targetClient, ServiceInfo serviceInfo, String type);

    public abstract void bindService(PluginClient targetClient, ServiceInfo serviceInfo, IBinder clientBinder, ComponentName service);

    public abstract void unbindService(PluginClient targetClient, ServiceInfo serviceInfo, IBinder clientBinder);

    public abstract boolean stopService(Intent service, ServiceInfo info, int callingUid);

    public abstract String getPackageForBinder(IBinder token);

    public abstract void registerIntentSender(IBinder target, Intent[] allIntents, String pkgName);

    public abstract int getVUidForIntentSender(IBinder sender);

    public abstract String getProcessName(int pid);

    public abstract boolean isProcessBusy(String procName);

    public abstract String getProcessNameFor(ComponentInfo info);

    public abstract int getProcessCount();

    public abstract ComponentName[] getServicesForPackage(String packageName);

    public abstract IntentRecord resolveRequest(IntentRecord intent);

    public abstract String getCallingPackage(IBinder token);

    public abstract ComponentName getCallingActivity(IBinder token);

    public abstract ProcessRecord acquireProcess(int pid, String pkg, int type, String provider);

    public abstract void releaseProcess(int id, String provider);

    public abstract void updateProcess(int pid, String pkg, int type, String provider);

    public abstract int dealPendingIntent(int what, int pid, IBinder token, Bundle extras);

    public abstract void releaseToken(IBinder forWho);

    public abstract boolean sendResult(IBinder who, int requestCode, Intent data);

    public abstract void registerReceiver(int pid, String packageName, IntentFilter filter, IBinder receiver, String receiverName, String permission);

    public abstract void unregisterReceiver(String packageName, String receiverName, IBinder receiver);

    public abstract int sendBroadcast(int userId, Intent intent, String resolvedType, List resolveInfos, Bundle options, String[] requiredPermissions);

    public abstract void requestKill(int pid);

    public abstract void setForeground(IBinder token, boolean isFore);

    public abstract boolean startActivity(Intent intent, ActivityInfo targetInfo, IBinder token, int requestCode, Bundle extras);

    public abstract boolean killPackages(Set filterProcNames);

    public abstract int killProcessesForPackage(String packageName);

    public abstract int getProcessUid(int pid);

    public abstract boolean isProcessAllowed(int pid, boolean skipCheck);
}
