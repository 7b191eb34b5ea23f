/*
 * Keeps the process-wide manager interface, which onServiceConnected sets and
 * onServiceDisconnected clears. Both events are passed on to registered connections; this is how
 * PluginProcessClient flushes the calls it queued before the connect. Each remote method reads the
 * current interface once through manager() and forwards its arguments unchanged. Methods without
 * RemoteException in their signature turn a failure into a log line and a fallback value.
 */
package com.dralerio.droidplugin.g;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralerio.droidplugin.pm.PluginManager;
import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.helper.LogHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the plugin manager service, one per process. Until the service is connected the
 * calls that declare RemoteException throw it, and the others answer null or false.
 */
public class PluginManagerClient implements ServiceConnection {
    private static final String TAG = PluginManagerClient.class.getSimpleName();
    private static PluginManagerClient instance;

    /**
     * Copy-on-write lets the dispatch loops run while connections are added or removed, even by a
     * listener during its own callback, without a ConcurrentModificationException.
     */
    private final List<ServiceConnection> connections = new CopyOnWriteArrayList<ServiceConnection>();
    /**
     * Volatile, so the value written in the connection callbacks is seen by other threads calling
     * isConnected or manager().
     */
    private volatile PluginManager service;

    PluginManagerClient() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized PluginManagerClient getInstance() {
        if (instance == null) {
            instance = new PluginManagerClient();
        }
        return instance;
    }

    /**
     * Binds the plugin manager service; it answers through onServiceConnected.
     */
    public void connect(Context context) {
        // Returns before the service is connected. BIND_AUTO_CREATE creates the service if it is
        // not running.
        context.bindService(new Intent(context, PluginManagerService.class), this, Context.BIND_AUTO_CREATE);
    }

    public boolean isConnected() {
        return service != null;
    }

    /**
     * The connection hears the next connect and disconnect of the service.
     */
    public void addServiceConnection(ServiceConnection connection) {
        connections.add(connection);
    }

    public void removeServiceConnection(ServiceConnection connection) {
        connections.remove(connection);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Set before the listeners run, so calls they make from onServiceConnected, such as
        // PluginProcessClient's flush, find isConnected true.
        service = PluginManager.ManagerStub.asInterface(binder);
        LogHelper.i(TAG, "plugin manager connected");
        for (ServiceConnection connection : connections) {
            connection.onServiceConnected(name, binder);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared before the listeners run, so they already see the manager as disconnected.
        service = null;
        LogHelper.w(TAG, "plugin manager disconnected");
        for (ServiceConnection connection : connections) {
            connection.onServiceDisconnected(name);
        }
    }

    private PluginManager manager() throws RemoteException {
        // A single read of the volatile field, so a disconnect at the same moment cannot turn the
        // value null between the check and the return.
        PluginManager manager = service;
        if (manager == null) {
            throw new RemoteException("plugin manager not connected");
        }
        return manager;
    }

    public List<PackageInfo> getInstalledPackages(int flags) throws RemoteException {
        return manager().getInstalledPackages(flags);
    }

    public PackageInfo getPackageInfo(String packageName, int flags) {
        try {
            return manager().getPackageInfo(packageName, flags);
        } catch (RemoteException e) {
            // Only the message is logged, and null is returned, the same answer as for a package
            // that is not installed.
            LogHelper.w(TAG, "getPackageInfo %s: %s", packageName, e.getMessage());
            return null;
        }
    }

    public boolean isPluginPackage(String packageName) throws RemoteException {
        // Unlike getPackageInfo, this throws when not connected instead of answering as if the
        // package were absent.
        return manager().getPackageInfo(packageName, 0) != null;
    }

    public Intent getLaunchIntentForPackage(String packageName) {
        try {
            return manager().getLaunchIntentForPackage(packageName);
        } catch (RemoteException e) {
            LogHelper.w(TAG, "getLaunchIntentForPackage %s: %s", packageName, e.getMessage());
            return null;
        }
    }

    /**
     * Installs a host app into the framework; the callback hears onFinished when it is done.
     */
    public void installPackageFromSys(PackageInfo hostInfo, IInstallCallback callback) throws RemoteException {
        manager().installPackageFromSys(hostInfo, callback);
    }

    /**
     * The observer, if any, hears onFinished with whether the package was installed and is gone.
     */
    public void deletePackage(String packageName, int flags, IInstallCallback observer) throws RemoteException {
        // The manager only returns a boolean. The observer is called here, in the caller's
        // process, after the remote call, and is not called when manager() throws.
        boolean deleted = manager().deletePackage(packageName, flags);
        if (observer != null) {
            observer.onFinished(packageName, deleted);
        }
    }

    /**
     * The host packages that share the user id of the installed package.
     */
    public String[] getRelevantPackages(String packageName) {
        try {
            return manager().getRelevantPackages(packageName);
        } catch (RemoteException e) {
            LogHelper.w(TAG, "getRelevantPackages %s: %s", packageName, e.getMessage());
            return null;
        }
    }

    public boolean startActivityByService(Intent intent, IBinder token, int requestCode, Bundle extras) {
        try {
            return manager().startActivityByService(intent, token, requestCode, extras);
        } catch (RemoteException e) {
            LogHelper.w(TAG, "startActivityByService %s: %s", intent, e.getMessage());
            return false;
        }
    }

    /**
     * Sends the intent to the receivers of the installed apps; the options may carry the result
     * state of the broadcast the caller is handling.
     */
    public int broadcastIntent(int userId, Intent intent, String resolvedType, Bundle options, String[] requiredPermissions) {
        try {
            return manager().broadcastIntent(userId, intent, resolvedType, options, requiredPermissions);
        } catch (RemoteException e) {
            LogHelper.w(TAG, "broadcastIntent %s: %s", intent, e.getMessage());
            // Failure answers -1 here, where the other non-throwing methods answer null or false.
            return -1;
        }
    }

    public boolean startServiceByService(Intent intent) {
        try {
            return manager().startServiceByService(intent);
        } catch (RemoteException e) {
            LogHelper.w(TAG, "startServiceByService %s: %s", intent, e.getMessage());
            return false;
        }
    }

    public int dealPendingActivityIntent(int type, int pid, IBinder token, Bundle extras) throws RemoteException {
        return manager().dealPendingActivityIntent(type, pid, token, extras);
    }

    public ActivityInfo resolveActivityInfo(int userId, Intent intent, int flags) throws RemoteException {
        return manager().resolveActivityInfo(userId, intent, flags);
    }

    public ActivityInfo selectStubActivityInfo(ActivityInfo targetInfo, Intent intent, IBinder token, int requestCode) throws RemoteException {
        return manager().selectStubActivityInfo(targetInfo, intent, token, requestCode);
    }

    // what a plugin process tells the manager of itself and its activities
    public void onProcessBound(String stubProcess, String targetProcess, String packageName, int vuid, IBinder client) throws RemoteException {
        // PluginProcessClient sends these through tell, which queues them until the service
        // connects. If the service goes between its check and the call, the RemoteException is
        // logged.
        manager().onProcessBound(stubProcess, targetProcess, packageName, vuid, client);
    }

    public void onActivityCreated(ActivityInfo pluginActivity, ActivityInfo stubActivity, IBinder token, int vuid) throws RemoteException {
        manager().onActivityCreated(pluginActivity, stubActivity, token, vuid);
    }

    public void onActivityDestroyed(ActivityInfo pluginActivity, ActivityInfo stubActivity, IBinder token, int vuid) throws RemoteException {
        manager().onActivityDestroyed(pluginActivity, stubActivity, token, vuid);
    }

    /**
     * Returns the manager's answer on whether the result reached the activity of who.
     */
    public boolean sendResult(IBinder who, int resultCode, Intent data) throws RemoteException {
        return manager().sendResult(who, resultCode, data);
    }
}
