/*
 * Maps plugin activities, services and providers onto pre-declared stub components in stub
 * processes, and relays service, broadcast, result and kill requests to the client binder of the
 * process that hosts the target. The registry and stub store exist from construction, but the
 * router, broadcast center and process helper are created only in attach, so calls that use them
 * are only valid after attach. Each resolve method first looks for a process already running the
 * target's process name, then takes the first candidate stub process the registry reports as
 * unused, and throws RemoteException when none is left. Lifecycle callbacks (created, destroyed,
 * bound, died) keep ProcessRegistry, StubInfoStore and ActivityRouter in step with one another.
 * Activity starts, activity results and kills are queued as Messages on PluginHandler, so they run
 * on the handler's thread and not on the caller's.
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
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;

import com.dralerio.droidplugin.core.PluginClient;
import com.dralerio.droidplugin.core.PluginConstants;
import com.dralerio.droidplugin.manager.ProcessRegistry.ProcessItem;
import com.dralerio.droidplugin.pm.ApplicationCallback;
import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.droidplugin.process.ProcessHelper;
import com.dralerio.droidplugin.process.ProcessRecord;
import com.dralerio.droidplugin.reflect.ReflectUtils;
import com.dralerio.helper.LogHelper;
import com.dralerio.helper.StyleCache;
import com.dralerio.helper.compat.IntentRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class PluginActivityManager extends BaseActivityManager {


    static final String TAG = PluginActivityManager.class.getSimpleName();

    private static final Comparator PRIORITY_COMPARATOR = new ImportanceComparator();

    private ProcessHelper processHelper;
    private BroadcastCenter broadcastDispatcher;
    /**
     * Knows which stub components each stub process declares and which stub processes are taken;
     * filled by init in attach and emptied in release.
     */
    private StubInfoStore stubInfoStore = new StubInfoStore();
    private ActivityRouter activityRouter;
    /**
     * Tracks, per pid and vuid, which plugin components run in which stub process, and which
     * client binder belongs to each process.
     */
    private ProcessRegistry processRegistry = new ProcessRegistry();
    /**
     * Created with the no-argument Handler constructor, so messages run on the Looper of the
     * thread that constructs this manager.
     */
    private Handler handler = new PluginHandler();

    public PluginActivityManager(Context context) {
        super(context);
    }



    @Override
    public void attach(PluginManagerService server) throws PackageManager.NameNotFoundException {
        // The base attach runs first; only then are the router, broadcast center and process
        // helper built on top of the registry and context.
        super.attach(server);

        // StyleCache must be ready before resolveActivity, which reads a plugin activity's theme
        // through it to choose a translucent or an opaque stub.
        StyleCache.init(context);


        stubInfoStore.init(context);
        processRegistry.init(context);
        activityRouter = new ActivityRouter(processRegistry, context);
        broadcastDispatcher = new BroadcastCenter(context, pluginManager, this);
        processHelper = new ProcessHelper(context);
    }

    @Override
    public void release() {
        // Registry and stub store are emptied before the base release, so lookups made afterwards
        // find no process and no stub.
        processRegistry.clear();
        stubInfoStore.clear();
        flushPending();
        super.release();
    }


    @Override
    protected void onProcessDied(int pid, int vuid) {
        // Removing the item first means later lookups for its components no longer return this
        // dead process.
        ProcessItem item = processRegistry.removeProcess(pid, vuid);
        activityRouter.onProcessDied(pid, vuid);
        // Both names are needed because releaseStubProcess takes the stub process and its target;
        // only a bound item marked the stub process used, so only that case hands it back.
        if (item != null && item.getTargetProcessName() != null && item.processName != null) {
            if (item.isBound()) {
                stubInfoStore.releaseStubProcess(item.processName, item.getTargetProcessName());
            }
        }
        // Receivers are keyed by pid, so a dead process's registrations are dropped here instead
        // of lingering in the dispatcher.
        broadcastDispatcher.removeReceiversByPid(pid);
        flushPending();
        super.onProcessDied(pid, vuid);
    }

    @Override
    public boolean registerCallback(int pid, int vuid, ApplicationCallback call, IBinder token) {
        // Calls from this manager's own process are not registered and return false; only other
        // processes reach the base registration.
        if (pid != Process.myPid()) {
            boolean registered = super.registerCallback(pid, vuid, call, token);
            LogHelper.i(TAG, "registerApplicationCallback callingPid : %d,  curPid %d", pid, PluginConstants.curPid);
            return registered;
        }
        return false;
    }

    @Override
    public synchronized ProviderInfo resolveProvider(int pid, int vuid, ProviderInfo providerInfo) {
        flushPending();

        //查看是否需要返回已开的provider进程中
        String procName = processRegistry.findProcessName(providerInfo);

        if (procName != null) {
            //找到运行的进程了，将其中一个provider发回
            List<ProviderInfo> stubProviders = stubInfoStore.findStubs(procName, providerInfo);
            for (ProviderInfo info : stubProviders) {
                // Within a process that already runs the target's process name, a stub is handed
                // out only if no other provider holds it; if every stub there is taken, the search
                // falls through to idle processes.
                if (!processRegistry.isStubUsed(info)) {
                    processRegistry.bindStubProvider(info, providerInfo);
                    return info;
                }
            }
        }

        //开启一个新的provider，找到一个空的provider进程中
        List<String> idleProcs = stubInfoStore.getStubProcessNames(providerInfo.processName);
        for (String proc : idleProcs) {

            List<ProviderInfo> stubProviders = stubInfoStore.findStubs(proc, providerInfo);
            if (stubProviders.size() > 0) {
                if (!processRegistry.isProcessUsed(proc)) {
                    ProviderInfo stubProvider = stubProviders.get(0);
                    processRegistry.assignStub(stubProvider, providerInfo);
                    return stubProvider;
                }
            }
        }

        // sneakyThrow never returns; the throw only satisfies the compiler, and the checked
        // RemoteException leaves this method undeclared.
        throw sneakyThrow(newRemoteException("没有可用的进程了"));
    }

    @Override
    public ServiceInfo resolveStubService(int pid, int vuid, ServiceInfo serviceInfo) {
        return null;
    }

    /**
     * The no-argument RemoteException has no message of its own, so the text is only reachable
     * through getCause().
     */
    private RemoteException newRemoteException(String msg) {
        RemoteException exception = new RemoteException();
        exception.initCause(new RuntimeException(msg));
        return exception;
    }

    /**
     * Synchronized for the same reason as resolveProvider: stub selection and assignment must not
     * interleave.
     */
    @Override
    public synchronized ServiceInfo resolveService(int pid, int vuid, ServiceInfo serviceInfo) {
        flushPending();

        //查看是否需要返回已开的service进程中
        String procName = processRegistry.findProcessName(serviceInfo);

        if (procName != null) {
            //找到运行的进程了，将其中一个service发回
            List<ServiceInfo> stubServices = stubInfoStore.findStubs(procName, serviceInfo);
            LogHelper.d(TAG, "stubInfos counts : %d, %s", stubServices.size(), serviceInfo.toString());
            if (stubServices.size() > 0) {
                // For a running process the first matching stub is returned whether or not another
                // plugin service already sits on it, and nothing is recorded in the registry.
                return stubServices.get(0);
            }

        }

        //开启一个新的service，找到一个空的service进程中
        List<String> idleProcs = stubInfoStore.getStubProcessNames(serviceInfo.processName);
        for (String proc : idleProcs) {

            List<ServiceInfo> stubServices = stubInfoStore.findStubs(proc, serviceInfo);
            if (stubServices.size() > 0) {
                // A new stub process is used only if the registry reports it unused; assignStub
                // then ties it to this service so later lookups find it as running.
                if (!processRegistry.isProcessUsed(proc)) {
                    ServiceInfo stubService = stubServices.get(0);
                    processRegistry.assignStub(stubService, serviceInfo);
                    return stubService;
                }
            }
        }

        throw sneakyThrow(newRemoteException("没有可用的进程了"));
    }


    @Override
    public void onActivityCreated(int pid, int vuid, ActivityInfo pluginActivity, ActivityInfo stubActivity, IBinder token) {
        // The registry records the component against the pid, and the router keeps the token so
        // later result and calling-activity lookups can find this activity.
        processRegistry.onComponentCreated(pid, vuid, pluginActivity, stubActivity);
        activityRouter.onActivityCreated(pluginActivity, stubActivity, pid, token);
    }

    @Override
    public void onActivityDestroyed(int pid, int vuid, ActivityInfo pluginActivityInfo, ActivityInfo stubActivityInfo, IBinder token) {
        processRegistry.onComponentDestroyed(pid, vuid, pluginActivityInfo, stubActivityInfo);
        activityRouter.onActivityDestroyed(pluginActivityInfo, stubActivityInfo, pid, token);
        // Runs after both stores have forgotten the activity, so pending work sees the freed slot.
        flushPending();
    }

    @Override
    public void onActivityStarted(int pid, int vuid, ActivityInfo pluginActivity, ActivityInfo stubActivity, Intent intent) {
        // Started activities are recorded only in the registry; the router is updated by
        // onActivityCreated alone.
        processRegistry.onComponentCreated(pid, vuid, pluginActivity, stubActivity);
    }

    @Override
    public void onServiceCreated(int pid, int vuid, ServiceInfo pluginService, ServiceInfo stubService) {
        processRegistry.onComponentCreated(pid, vuid, pluginService, stubService);
    }

    @Override
    public void onServiceDestroyed(int pid, int vuid, ServiceInfo pluginService, ServiceInfo stubService) {
        processRegistry.onComponentDestroyed(pid, vuid, pluginService, stubService);
        flushPending();
    }

    @Override
    public void onProviderCreated(int pid, int vuid, ProviderInfo pluginProvider, ProviderInfo stubProvider) {
        processRegistry.onComponentCreated(pid, vuid, pluginProvider, stubProvider);
    }

    @Override
    public void onProcessBound(int pid, int vuid, String stub, String target, String packageName, IBinder client, int flags) {

        LogHelper.v(TAG,
                "cpid = " + pid + " cuid = " + vuid + " stubProc = " + stub
                        + " targProc = " + target + " targPack = " + packageName
                        + " client = " + client);

        // Counterpart of onProcessDied: the registry learns the client binder and target, and the
        // stub process is marked used until releaseStubProcess frees it.
        processRegistry.onProcessBound(pid, stub, target, packageName, client, flags);
        stubInfoStore.markStubProcessUsed(stub);
    }

    @Override
    public List getProcessItems(int pid) {
        // The caller gets its own list, so it can iterate while the registry changes.
        return new ArrayList(processRegistry.getProcessItems(pid));
    }

    @Override
    public synchronized ActivityInfo resolveActivity(int callingPid, int vuid, ActivityInfo targetInfo, Intent intent, IBinder token, int requestCode) {
        boolean isTranslucent = false;
        boolean isFloating = false;
        boolean isShowWallpaper = false;

        // The window attribute indexes are read by reflection from the platform's internal
        // styleable class; any failure is printed and leaves all three flags false, so the
        // activity resolves as opaque.
        try {
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            int[] Window = (int[]) ReflectUtils.readStaticField(styleableClass, "Window");
            int windowIsTranslucent = (Integer) ReflectUtils.readStaticField(styleableClass, "Window_windowIsTranslucent");
            int windowIsFloating = (Integer) ReflectUtils.readStaticField(styleableClass, "Window_windowIsFloating");
            int windowShowWallpaper = (Integer) ReflectUtils.readStaticField(styleableClass, "Window_windowShowWallpaper");
            StyleCache.Entry activityStyleInfo =
                    StyleCache.getInstance().get(targetInfo.packageName, targetInfo.theme, Window);
            if (activityStyleInfo != null && activityStyleInfo.typedArray != null) {
                isTranslucent = activityStyleInfo.typedArray.getBoolean(windowIsTranslucent, false);
                isFloating = activityStyleInfo.typedArray.getBoolean(windowIsFloating, false);
                isShowWallpaper = activityStyleInfo.typedArray.getBoolean(windowShowWallpaper, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Any one attribute is enough; for example a dialog theme with windowIsFloating true and
        // the other two false gives isTransparent true, so a transparent stub is chosen.
        boolean isTransparent = isTranslucent || isFloating || isShowWallpaper;
        //查看是否需要返回已开的activity进程中
        String procName = processRegistry.findProcessName(targetInfo);

        if (procName != null) {
            //找到运行的进程了，将其中一个activity发回
            List<ActivityInfo> stubActivities = stubInfoStore.findStubActivities(procName, targetInfo,
                    isTransparent);
            // The stub store must return at least one stub for a running process; an empty list
            // ends in IndexOutOfBoundsException before the router is called.
            ActivityInfo stubActivity = stubActivities.get(0);
            int launchMode = activityRouter.launchInRunningProcess(intent, targetInfo, stubActivity, token, requestCode);

            // The copy carries the launch mode chosen by the router without changing the stub
            // ActivityInfo that the store holds.
            ActivityInfo outInfo = new ActivityInfo(stubActivity);
            outInfo.launchMode = launchMode;
            return outInfo;
        }

        //开启一个新的activity，找到一个空的activity进程中
        List<String> idleProcs = stubInfoStore.getStubProcessNames(targetInfo.processName);
        for (String proc : idleProcs) {

            List<ActivityInfo> stubActivities =
                    stubInfoStore.findStubActivities(proc, targetInfo, isTransparent);
            // Unlike the provider and service loops, this loop does not check that stubs were
            // found before taking the first one from an unused process.
            if (!processRegistry.isProcessUsed(proc)) {
                ActivityInfo stubActivity = stubActivities.get(0);
                processRegistry.assignStub(stubActivity, targetInfo);
                int launchMode = activityRouter.launchInNewProcess(stubActivity, intent, targetInfo, token,
                        requestCode);

                ActivityInfo outInfo = new ActivityInfo(stubActivity);
                outInfo.launchMode = launchMode;
                return outInfo;

            }

        }

        throw sneakyThrow(newRemoteException("没有可用的进程了"));
    }

    @Override
    public synchronized ActivityInfo resolveActivityInfo(ActivityInfo targetInfo) throws RemoteException {
        //查看是否需要返回已开的activity进程中
        ActivityInfo stubActivityInfo = null;
        String procName = processRegistry.findProcessName(targetInfo);

        if (procName != null) {
            //找到运行的进程了，将其中一个activity发回
            List<ActivityInfo> stubActivities = stubInfoStore.findStubs(procName, targetInfo);
            // A running process returns its first matching stub without assigning it again.
            stubActivityInfo = stubActivities.get(0);
            return stubActivityInfo;
        }


        List<String> idleProcs = stubInfoStore.getStubProcessNames(targetInfo.processName);
        for (String proc : idleProcs) {

            if (!processRegistry.isProcessUsed(proc)) {
                List<ActivityInfo> stubActivities = stubInfoStore.findStubs(proc, targetInfo);
                stubActivityInfo = stubActivities.get(0);

                processRegistry.assignStub(stubActivityInfo, targetInfo);
                return stubActivityInfo;
            }

        }

        throw newRemoteException("没有可用的进程了");
    }

    @Override
    public int getServiceType(PluginClient targetClient, ServiceInfo serviceInfo, String type) {

        LogHelper.i(TAG, "getMIMEType client:" + targetClient + " service:" + type + " serviceInfo:" + (serviceInfo != null ? serviceInfo.toString() : null));

        // The binder belongs to the client process that hosts serviceInfo; when it is missing the
        // lookup is only logged, and the null that follows yields 0 below.
        IBinder clientBinder = processRegistry.getClientBinder(serviceInfo);
        if (clientBinder == null) {
            LogHelper.w(TAG, "No find clientBinder");
        }
        PluginClient stubClient = PluginClient.ClientStub.asInterface(clientBinder);
        if (stubClient != null) {
            try {
                return stubClient.getServiceType(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Also returned when the remote call fails, so 0 cannot tell "no type" apart from "no
        // client".
        return 0;
    }

    @Override
    public void bindService(
            PluginClient targetClient, ServiceInfo serviceInfo,
            IBinder clientBinder, ComponentName service) {

        LogHelper.i(TAG, "bindService IBinder:" + clientBinder + " service:" + service + " serviceInfo:" + (serviceInfo != null ? serviceInfo.toString() : null));

        // Forwards the bind to the process that hosts the service; with no client binder the
        // request is logged and dropped.
        IBinder binder = processRegistry.getClientBinder(serviceInfo);
        if (binder == null) {
            LogHelper.w(TAG, "No find clientBinder");

        }
        PluginClient stubClient = PluginClient.ClientStub.asInterface(binder);

        if (stubClient != null) {
            try {
                stubClient.bindService(targetClient, clientBinder, service);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void unbindService(PluginClient targetClient,
                              ServiceInfo serviceInfo,
                              IBinder clientBinder) {

        LogHelper.i(TAG, "unbindService IBinder:" + clientBinder + " serviceInfo:" + (serviceInfo != null ? serviceInfo.toString() : null));

        // Same routing as bindService: the unbind reaches only the process found for serviceInfo.
        IBinder binder = processRegistry.getClientBinder(serviceInfo);
        if (binder == null) {
            LogHelper.w(TAG, "No find clientBinder");

        }
        PluginClient stubClient = PluginClient.ClientStub.asInterface(binder);

        if (stubClient != null) {
            try {
                stubClient.unbindService(targetClient, clientBinder);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean stopService(Intent service, ServiceInfo info, int callingUid) {
        LogHelper.i(TAG, "stopService targetIntent:" + (service != null ? service.toString() : null) + " serviceInfo:" + (info != null ? info.toString() : null));
        IBinder binder = processRegistry.getClientBinder(info);
        boolean stopped = false;
        if (binder == null) {
            LogHelper.w(TAG, "No find clientBinder");
        } else {
            PluginClient stubClient = PluginClient.ClientStub.asInterface(binder);
            if (stubClient != null) {
                try {
                    // The component is built from serviceInfo's package and class name, so info
                    // must be non-null whenever a binder was found for it.
                    stopped = stubClient.stopService(new ComponentName(info.packageName, info.name), callingUid);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        // True only when the hosting client reports the service stopped; a missing binder or a
        // remote failure gives false.
        return stopped;
    }

    @Override
    public String getPackageForBinder(IBinder token) {
        String packageName = null;
        List<ProcessItem> items = processRegistry.getAllItems();
        // The first process item that recognises the token decides the answer; null means no
        // process claims it.
        for (ProcessItem item : items) {
            packageName = item.getPackageForBinder(token);
            if (packageName != null) {
                break;
            }
        }

        return packageName;
    }

    @Override
    public void registerIntentSender(IBinder target, Intent[] allIntents, String pkgName) {
        LogHelper.i(TAG, "registerIntentSender binder:" + target.toString() + " pkg:" + pkgName);
        // Binder.getCallingPid identifies the caller only while an incoming binder call is being
        // handled; from any other thread it returns this process's own pid.
        ProcessItem item = processRegistry.findByPid(Binder.getCallingPid());
        if (item != null) {
            item.registerIntentSender(target, allIntents, pkgName);
        } else {
            LogHelper.e(TAG, "processItem is NULL, pid = " + Binder.getCallingPid());
        }

    }

    @Override
    public int getVUidForIntentSender(IBinder sender) {
        LogHelper.i(TAG, "getVUidForIntentSender binder:" + (sender != null ? sender.toString() : "null"));
        if (sender != null) {
            List<ProcessItem> items = processRegistry.getAllItems();
            for (ProcessItem item : items) {
                // -1 is the per-item "not found" value, and it is also what this method returns
                // when no item knows the sender.
                if (item.getVUidForIntentSender(sender) != -1) {
                    return (item.getVUidForIntentSender(sender));
                }
            }
        }
        return -1;
    }

    @Override
    public String getProcessName(int pid) {
        return processRegistry.getProcessName(pid);
    }

    @Override
    public boolean isProcessBusy(String procName) {
        return processRegistry.isProcessUsed(procName);
    }

    @Override
    public String getProcessNameFor(ComponentInfo info) {
        return processRegistry.findProcessName(info);
    }

    @Override
    public int getProcessCount() {
        // Guards against a null registry and reports 0 processes in that case.
        return processRegistry != null ? processRegistry.getProcessCount() : 0;
    }

    @Override
    public synchronized ComponentName[] getServicesForPackage(String packageName) {
        List<ProcessItem> items = processRegistry.getAllItems();
        for (ProcessItem item : items) {
            if (packageName.equalsIgnoreCase(item.processName)) {
                Set<ServiceInfo> serviceInfos = item.getServices();
                if (serviceInfos == null || serviceInfos.size() == 0) {
                    return null;
                } else {
                    ComponentName[] outInfo = new ComponentName[serviceInfos.size()];
                    int i = 0;
                    for (ServiceInfo info : serviceInfos) {
                        // The array's order follows the iteration order of the item's service set.
                        outInfo[i] = new ComponentName(info.packageName, info.name);
                        i++;
                    }
                    return outInfo;
                }
            }
        }
        return null;
    }

    @Override
    public IntentRecord resolveRequest(IntentRecord intent) {
        return activityRouter.resolveRequest(intent);
    }

    @Override
    public String getCallingPackage(IBinder token) {
        if (token == null) {
            LogHelper.w(TAG, "getCallingPackage token=null");
            return null;
        }
        // The router maps the activity token to the component that started it; a null token or an
        // unknown token gives null.
        ComponentName name = activityRouter.getCallingActivity(token);
        if (name == null) {
            LogHelper.w(TAG, "getCallingPackage componentName=null");
            return null;
        }
        return name.getPackageName();
    }

    @Override
    public ComponentName getCallingActivity(IBinder token) {
        if (token == null) {
            LogHelper.w(TAG, "getCallingActivity token=null");
            return null;
        }
        return activityRouter.getCallingActivity(token);
    }

    @Override
    public ProcessRecord acquireProcess(int pid, String pkg, int type, String provider) {
        // Process records are managed wholly by ProcessHelper; these three methods only delegate
        // to it.
        return processHelper.acquire(pid, pkg, type, provider);
    }

    @Override
    public void releaseProcess(int id, String provider) {
        processHelper.release(id, provider);
    }

    @Override
    public void updateProcess(int pid, String pkg, int type, String provider) {
        processHelper.update(pid, pkg, type, provider);
    }

    @Override
    public int dealPendingIntent(int what, int pid, IBinder token, Bundle extras) {
        LogHelper.i(TAG, "dealPendingIntent type:" + what + "  pid:" + pid + " token:" + (token != null ? token.toString() : "null") + " info:" + (extras != null ? extras.toString() : "null"));
        // Result codes: 0 once the client accepted the call, -1 when there is no process for the
        // pid, no client binder, or the remote call failed.
        int res = -1;

        ProcessItem item = processRegistry.findByPid(pid);
        if (item == null) {
            LogHelper.w(TAG, "dealPendingIntent not found target process");
            return res;
        }

        IBinder targetBinder = item.getClient();
        PluginClient client = null;

        if (targetBinder != null) {
            client = PluginClient.ClientStub.asInterface(targetBinder);
            try {
                client.dealPendingIntent(what, token, extras);
                res = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    @Override
    public void releaseToken(IBinder forWho) {
        activityRouter.releaseToken(forWho);
    }

    @Override
    public boolean sendResult(IBinder who, int requestCode, Intent data) {

        IntentRequest intentRequest = new IntentRequest(requestCode, data, who);
        Message msg = Message.obtain();
        msg.what = CMD_ACTIVITY_RESULT;
        msg.obj = intentRequest;
        handler.sendMessage(msg);
        return true;
    }

    @Override
    public void registerReceiver(int pid, String packageName, IntentFilter filter, IBinder receiver, String receiverName, String permission) {
        ProcessItem item = processRegistry.findByPid(pid);
        // Receivers are registered only for pids the registry knows; a null target process name is
        // logged but still passed on.
        if (item == null) {
            LogHelper.e(TAG, "No process to register receiver");
            return;
        }

        if (item.getTargetProcessName() == null) {
            LogHelper.w(TAG, "addRegisterReceiver callingPid=%d  targetProcessName=null", pid);
        }

        broadcastDispatcher.registerReceiver(pid, packageName, item.getTargetProcessName(), filter, receiver, receiverName,
                permission);
    }

    @Override
    public void unregisterReceiver(String packageName, String receiverName, IBinder receiver) {
        broadcastDispatcher.unregisterReceiver(packageName, receiverName, receiver);
    }


    @Override
    public int sendBroadcast(int userId, Intent intent, String resolvedType, List resolveInfos, Bundle options, String[] requiredPermissions) {
        // Delivery, permission checks and matching are left to the broadcast center, whose result
        // is returned unchanged.
        return broadcastDispatcher.sendBroadcast(userId, intent, resolvedType, resolveInfos,
                options, requiredPermissions);
    }

    @Override
    public void requestKill(int pid) {

        Message msg = Message.obtain();
        // Code 5 is dispatched to handleKillRequest by PluginHandler.
        msg.what = 5;
        msg.arg1 = pid;

        handler.sendMessage(msg);
    }

    @Override
    public void setForeground(IBinder token, boolean isFore) {
        Message msg = Message.obtain();
        // Code 6 is dispatched to handleSetForeground, with arg1 holding 1 for foreground and 0
        // for background and obj holding the token.
        msg.what = 6;
        msg.arg1 = isFore ? 1 : 0;
        msg.obj = token;
        handler.sendMessage(msg);
    }


    /**
     * These codes share one switch with the literal cases 2, 3, 5 and 6, so every value must stay
     * distinct from those.
     */
    private static final int START_ACTIVITY = 1;//only for activity
    private static final int CMD_ACTIVITY_RESULT = 8;
    private static final int KILL_PROC = 7;

    /**
     * Runs each queued request on the handler's thread; an unknown what is logged and ignored.
     */
    private class PluginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_ACTIVITY:
                    handleStartActivity(msg);
                    break;
                case 2:
                    handleReservedEvent(msg);
                    break;
                case 3:
                    handleReservedCommand(msg);
                    break;
                case 5:
                    handleKillRequest(msg);
                    break;
                case 6:
                    handleSetForeground(msg);
                    break;
                case KILL_PROC:
                    handleKillProcesses(msg);
                    break;
                case CMD_ACTIVITY_RESULT:
                    handleActivityResult(msg);
                    break;
                default:
                    LogHelper.w(TAG, "Unknown event");
                    break;
            }
        }
    }

    /**
     * Carries the startActivity arguments through msg.obj to handleStartActivity.
     */
    private static class ActivityRequest {
        public Intent intent;
        public ActivityInfo activityInfo;
        public IBinder token;
        public int requestCode;
        public Bundle extras;
    }

    private void handleReservedEvent(Message msg) {

    }

    private void handleReservedCommand(Message msg) {

    }

    /**
     * Resolves a stub on the handler thread and starts it with an intent that carries the original
     * intent and the plugin ActivityInfo as extras.
     */
    private void handleStartActivity(Message msg) {
        ActivityRequest request = (ActivityRequest) msg.obj;
        Intent rawIntent = request.intent;
        try {
            // Pid and vuid are passed as 0 here because the request no longer carries the original
            // caller's identity.
            ActivityInfo stubInfo = resolveActivity(0, 0,
                    request.activityInfo, request.intent, request.token,
                    request.requestCode);
            if (null != stubInfo) {
                ComponentName name = new ComponentName(stubInfo.packageName, stubInfo.name);
                Intent targetIntent = new Intent();
                LogHelper.i(TAG, "Activity Replace %s/%s by %s/%s"
                        , request.activityInfo.packageName, request.activityInfo.name
                        , name.getPackageName(), name.getShortClassName());
                targetIntent.setComponent(name);
                targetIntent.putExtra("com.dralerio.droidplugin.OldIntent", request.intent);
                // a type unique to the original intent keeps stub intents apart
                targetIntent.setType(String.valueOf(request.intent.hashCode()));
                targetIntent.putExtra("target_info", request.activityInfo);

                // When extras are present, a target package name, a label and an index (default 1)
                // are copied onto the stub intent.
                if (request.extras != null) {
                    targetIntent.putExtra("com.qihoo.msdocker.target.pkgname", request.extras.getString(
                            "com.qihoo.msdocker.target.pkgname"));
                    targetIntent.putExtra("com.qihoo.msdocker.target.label", request.extras.getString(
                            "com.qihoo.msdocker.target.label"));
                    targetIntent.putExtra("com.qihoo.msdocker.target.index", request.extras.getInt(
                            "com.qihoo.msdocker.target.index", 1));

                }
                String action = request.intent.getAction();
                Set<String> categories = request.intent.getCategories();
                // A launcher entry starts in a fresh, cleared task; other starts get the plugin
                // activity's class name as action, which together with the type keeps distinct
                // targets from matching one another's intents.
                if (Intent.ACTION_MAIN.equalsIgnoreCase(action)
                        && categories != null
                        && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                } else {
                    targetIntent.setAction(request.activityInfo.name);
                }
                // The launch mode returned by resolveActivity is ORed into the intent's flags.
                targetIntent.addFlags(stubInfo.launchMode);
                // For two specific package names, a start from a notification keeps
                // FLAG_ACTIVITY_CLEAR_TOP only if the raw intent had it.
                if (request.extras != null &&
                        request.extras.getBoolean("from_notification", false) &&
                        ("com.tencent.mm".equals(request.activityInfo.packageName)
                                || "com.tencent.mobileqq".equals(request.activityInfo.packageName))
                        && (rawIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                context.startActivity(targetIntent);
            }

        } catch (Exception e) {
            // only RemoteException is handled here, anything else propagates
            if (!(e instanceof RemoteException)) {
                throw sneakyThrow(e);
            }
            e.printStackTrace();
        }
    }

    private void handleKillRequest(Message msg) {

    }

    private void handleSetForeground(Message msg) {

    }

    @Override
    public boolean startActivity(Intent intent,
                                 ActivityInfo targetInfo,
                                 IBinder token,
                                 int requestCode,
                                 Bundle extras) {
        String action = intent.getAction();
        Set<String> categories = intent.getCategories();
        if (Intent.ACTION_MAIN.equalsIgnoreCase(action)
                && categories != null
                && categories.contains(Intent.CATEGORY_LAUNCHER)) {
            // A launcher intent may bring an already running instance forward, in which case
            // nothing is queued.
            if (activityRouter.tryResumeExisting(intent, targetInfo)) {
                return true;
            }
        }
        Message msg = Message.obtain();
        msg.what = START_ACTIVITY;
        ActivityRequest request = new ActivityRequest();
        request.intent = intent;
        request.activityInfo = targetInfo;
        request.token = token;
        request.requestCode = requestCode;
        request.extras = extras;
        msg.obj = request;
        handler.sendMessage(msg);

        return true;
    }

    @Override
    public boolean killPackages(Set filterProcNames) {

        // True means a kill was queued; the kills themselves run later on a separate thread.
        List needKill = processRegistry.getItemsToKill(filterProcNames);
        if (needKill.size() != 0) {
            Message msg = Message.obtain();
            msg.what = KILL_PROC;
            msg.obj = needKill;
            handler.sendMessage(msg);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int killProcessesForPackage(String packageName) {
        boolean needKill = true;
        // A null package name selects every process item, otherwise only the items for that
        // package.
        List killPids = packageName == null ? processRegistry.getAllItems() : processRegistry.getItemsForPackage(packageName);

        needKill &= killPids != null;
        needKill &= killPids.size() > 0;

        if (needKill) {
            List killPkgs = new ArrayList();
            LogHelper.i(TAG, "compute kill process.size:" + killPids.size());
            // The result counts distinct non-null package names across the selected processes; for
            // example items holding [a, b] and [b, null] give [a, b] and a return of 2.
            for (int i = 0; i < killPids.size(); i++) {
                List pkgs = ((ProcessItem) killPids.get(i)).getPackages();

                LogHelper.i(TAG, "compute process pItem.pid:" + ((ProcessItem) killPids.get(i)).getPid() + " pItem.pkg:" + ((ProcessItem) killPids.get(i)).getTargetProcessName());
                for (int j = 0; j < pkgs.size(); j++) {
                    String localPkg = (String) pkgs.get(j);
                    if (localPkg != null && !killPkgs.contains(localPkg)) {
                        killPkgs.add(localPkg);
                    }
                }
            }

            Message msg = Message.obtain();
            msg.what = KILL_PROC;
            msg.obj = killPids;
            handler.sendMessage(msg);
            return killPkgs.size();
        } else {
            return 0;
        }
    }

    /**
     * Killing happens on a new KillProcessThread so the handler's thread is not held up while
     * processes end.
     */
    private void handleKillProcesses(Message msg) {

        List killPids = (List) msg.obj;

        KillProcessThread killThread = new KillProcessThread(this, killPids);
        //具体执行
        killThread.start();

    }

    @Override
    public int getProcessUid(int pid) {
        ProcessItem item = processRegistry.findByPid(pid);
        // -1 stands for a pid the registry does not know.
        return item == null ? -1 : item.getUid();
    }

    @Override
    public boolean isProcessAllowed(int pid, boolean skipCheck) {
        return true;
    }

    private void handleActivityResult(Message msg) {
        // The token leads to both the route, which supplies resultTo and resultWho, and the
        // calling activity's info, which picks the client process to deliver to.
        IntentRequest intentRequest = (IntentRequest) msg.obj;
        ActivityRouter.Route route = activityRouter.findRoute(intentRequest.token);
        ActivityInfo targetActivityInfo = activityRouter.getCallingActivityInfo(intentRequest.token);
        PluginClient client = null;
        if (targetActivityInfo == null) {
            LogHelper.w(TAG, "doForResult getCallingActivityInfo is null");
        } else {
            // The result goes to the process hosting the calling activity; with no binder the
            // result is dropped after a log line.
            IBinder binder = processRegistry.getClientBinder(targetActivityInfo);
            if (binder == null) {
                LogHelper.w(TAG, "doForResult client is null");
                return;
            }
            client = PluginClient.ClientStub.asInterface(binder);
            try {
                client.sendResult(route.resultTo, route.resultWho, intentRequest.requestCode, intentRequest.intent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries sendResult's arguments through msg.obj to handleActivityResult.
     */
    private static class IntentRequest {

        int requestCode;
        Intent intent;
        IBinder token;

        public IntentRequest(int requestCode, Intent intent, IBinder token) {
            this.requestCode = requestCode;
            this.intent = intent;
            this.token = token;
        }
    }


    private void flushPending() {

    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, checked or not, is thrown as it
        // is; the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
