/*
 * Delivers broadcasts to plugin receivers on a dedicated "broadcast" HandlerThread, so requests
 * are handled one at a time off the caller's thread. sendBroadcast packs a request into
 * BroadcastParams and posts it. On the handler thread, dispatchBroadcast queries static receivers
 * from the plugin manager and may narrow a BOOT_COMPLETED to at most two packages. It forwards
 * each static target through a stub receiver chosen by the activity manager, and calls each
 * matching dynamically registered receiver's binder directly. Dynamic receivers live in one list
 * guarded by its own lock; registerReceiver adds to it, and unregisterReceiver and
 * removeReceiversByPid remove from it.
 */
package com.dralerio.droidplugin.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.dralerio.droidplugin.ipc.BroadcastOptions;
import com.dralerio.droidplugin.pm.PluginManager;
import com.dralerio.helper.LogHelper;
import com.dralerio.helper.PackageHelper;
import com.dralerio.whitelist.PackageLists;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BroadcastCenter {
    private PluginManager pluginManager;
    private Context context;
    private BaseActivityManager activityManager;
    private HandlerThread handlerThread;
    private Handler handler = null;
    private boolean running = false;

    final void onIdle(boolean power) {

    }

    /**
     * Runs on the broadcast thread's looper, so each posted message is handled only after the
     * previous one is finished.
     */
    private class ReceiverHandler extends Handler {
        ReceiverHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // msgBroadcast messages carry a BroadcastParams in obj. Any other code is only
            // logged.
            switch (msg.what) {
                case BroadcastCenter.msgBroadcast:
                    dispatchBroadcast(msg);
                    break;
                // An idle message calls onIdle with true.
                case BroadcastCenter.msgIdle:
                    onIdle(true);
                    break;
                default:
                    LogHelper.i(TAG, " unkow broadcast event");
                    break;
            }
        }
    }

    /**
     * The thread is started and the handler created before the constructor returns, so
     * sendBroadcast can post as soon as construction ends.
     */
    public BroadcastCenter(Context context, PluginManager pluginManager, BaseActivityManager activityManager) {
        this.context = context;
        this.pluginManager = pluginManager;
        this.activityManager = activityManager;
        // The final receivers field is assigned here; it is declared further down the class.
        this.receivers = new LinkedList<ReceiverInfo>();
        handlerThread = new HandlerThread("broadcast");

        handlerThread.start();

        handler = new ReceiverHandler(handlerThread.getLooper());
    }


    private static final int msgBroadcast = 1;
    private static final int msgIdle = 2;


    /**
     * Works on one posted request. Static and dynamic delivery both happen only when the request
     * carries a non-null intent; a request without one only ends here.
     */
    private void dispatchBroadcast(Message msg) {
        BroadcastParams requestParams = (BroadcastParams) msg.obj;
        String tag = requestParams.tag;
        int userId = requestParams.userId;
        Intent intent = requestParams.intent;
        String resolvedType = requestParams.resolvedType;
        List<ResolveInfo> resolveInfos = requestParams.resolveInfos;
        String[] requiredPermissions = requestParams.permissions;

        boolean dispatchBootCompleted = false;

        SparseArray<String> topPackages = new SparseArray<String>();
        // Holds the priority of the package in the same slot of topPackages, slot 0 or 1.
        int[] topPriorities = new int[2];

        if (intent != null) {
            try {
                // A non-null intent always replaces the caller's resolveInfos with a fresh query
                // that matches all receivers; if the query throws RemoteException, the caller's
                // list is kept.
                resolveInfos = pluginManager.queryIntentReceivers(userId, intent, resolvedType, PackageManager.MATCH_ALL);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // for BOOT_COMPLETED, record the two packages with the highest priority
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                    && intent.getBooleanExtra("initiative_start", false)) {
                // Only a BOOT_COMPLETED carrying the extra initiative_start set to true is
                // narrowed; any other intent goes to every resolved static receiver.
                dispatchBootCompleted = true;
                if (resolveInfos != null) {
                    int count = 0;
                    for (final ResolveInfo resolveInfo : resolveInfos) {
                        // Packages in either of the two PackageLists sets checked here are never
                        // chosen, nor is any package whose priority comes back as 0.
                        if (PackageLists.storePackages.contains(resolveInfo.activityInfo.packageName)) continue;
                        if (PackageLists.googlePackages.contains(resolveInfo.activityInfo.packageName)) continue;
                        int priority = PackageHelper.getPackagePriority(context, resolveInfo.activityInfo.packageName);
                        if (priority == 0) continue;
                        // A package with several receivers holds one slot at most.
                        if (resolveInfo.activityInfo.packageName.equals(topPackages.get(0))
                                || resolveInfo.activityInfo.packageName.equals(topPackages.get(1))) continue;
                        // The first two distinct packages fill slots 0 and 1 in the order they
                        // arrive, whatever their priorities.
                        if (count < 2) {
                            topPackages.put(count, resolveInfo.activityInfo.packageName);
                            topPriorities[count++] = priority;
                            continue;
                        }
                        // A later package goes into the first slot whose priority it beats.
                        // Landing in slot 0 moves slot 0 down to slot 1, and the old slot 1 is
                        // dropped. Example: with A:8 and B:5 stored, C:7 fails against 8 and beats
                        // 5, so the slots become A:8 and C:7.
                        for (int i = 0; i < 2; i++) {
                            if (priority > topPriorities[i]) {
                                int oldIndex = topPackages.indexOfValue(resolveInfo.activityInfo.packageName);
                                if (oldIndex != -1 && oldIndex < i) continue;
                                for (int j = 1; j > i; j--) {
                                    topPriorities[j] = topPriorities[j - 1];
                                    topPackages.put(j, topPackages.valueAt(j - 1));
                                }
                                topPriorities[i] = priority;
                                topPackages.put(i, resolveInfo.activityInfo.packageName);
                                break;
                            }
                        }
                    }
                }
            }

            // Dynamic receivers are chosen by action and required permission alone, and are not
            // narrowed by the boot-completed rule.
            List<ReceiverInfo> dynamicItems = findMatchingReceivers(tag, intent, requiredPermissions);
            LogHelper.i(TAG, "handleBroadcast Intent:" + intent.toString() + " staticBroadcast resolveInfos.size:" + (resolveInfos != null ? resolveInfos.size() : null) + " dynamicItems.size:" + dynamicItems.size());
            List<ReceiverInfo> staticItems = new ArrayList<ReceiverInfo>();

            if (resolveInfos != null) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    if (dispatchBootCompleted) { // need to limit dispatched packages for BootComplete
                        // If narrowing kept no package, no static receiver gets the broadcast, but
                        // dynamic receivers still do.
                        if (topPackages.size() == 0) { // no dispatchable package
                            break;
                        }
                        // skip packages that are not among the top ones
                        if (topPackages.indexOfValue(resolveInfo.activityInfo.packageName) < 0) {
                            continue;
                        }
                    }
                    ReceiverInfo staticReceiver = new ReceiverInfo();
                    staticReceiver.setPackageName(resolveInfo.activityInfo.packageName);
                    staticReceiver.setReceiverName(resolveInfo.activityInfo.name);
                    // Static targets have no filter and pid -1; only the package, class and
                    // process names are used below.
                    staticReceiver.setFilter(null);
                    staticReceiver.setPid(-1);
                    staticReceiver.setProcessName(resolveInfo.activityInfo.processName);
                    staticItems.add(staticReceiver);
                }
            }

            try {
                // static receivers are reached through a stub receiver in the target process
                for (int i = 0; i < staticItems.size(); i++) {
                    ReceiverInfo targetReceiver = staticItems.get(i);
                    ActivityInfo info = new ActivityInfo();
                    info.packageName = targetReceiver.getPackageName();
                    info.processName = targetReceiver.getProcessName();
                    // selectStubReceiver picks a stub by the target's package and process. A
                    // RemoteException from it leaves the outer try, so the remaining static
                    // targets and all dynamic receivers are skipped for this broadcast.
                    ActivityInfo stub = activityManager.selectStubReceiver(info);
                    Intent intentToStubReceiver = new Intent();
                    intentToStubReceiver.setClassName(stub.packageName, stub.name);
                    // The original intent and the target's package, process and class names travel
                    // as extras, so the stub receiving this intent can tell which plugin receiver
                    // to run.
                    intentToStubReceiver.putExtra("com.dralerio.droidplugin.OldIntent", intent);
                    intentToStubReceiver.putExtra("com.dralerio.droidplugin.target.receiver.packagename", targetReceiver.getPackageName());
                    intentToStubReceiver.putExtra("com.dralerio.droidplugin.target.receiver.processname", info.processName);
                    intentToStubReceiver.putExtra("com.dralerio.droidplugin.peceiver", targetReceiver.getReceiverName());
                    intentToStubReceiver.putExtra("com.dralerio.droidplugin.stub.receiver.processname", stub.processName);
                    if (requestParams.options != null) {
                        // Options are attached only when the request brought them.
                        intentToStubReceiver.putExtra("com.dralerio.droidplugin.broadcast.param", requestParams.options);
                    }
                    LogHelper.i(TAG, "handleBroadcast static targetReceiver.name:" + targetReceiver.getReceiverName());
                    context.sendBroadcast(intentToStubReceiver);
                }

                // dynamic receivers are called directly through their IIntentReceiver binder
                for (int i = 0; i < dynamicItems.size(); i++) {
                    ReceiverInfo targetReceiver = dynamicItems.get(i);
                    try {
                        // The hidden IIntentReceiver classes are looked up by name for every
                        // receiver; any failure is caught per receiver below.
                        Class proxyClass = Class.forName("android.content.IIntentReceiver$Stub$Proxy");
                        Class stubClass = Class.forName("android.content.IIntentReceiver$Stub");

                        Method performReceive;
                        // Up to Jelly Bean performReceive takes six arguments; later levels add a
                        // final int for the sending user.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {

                            performReceive = proxyClass.getDeclaredMethod("performReceive", Intent.class, int.class, String.class, Bundle.class, boolean.class, boolean.class);
                        } else {
                            performReceive = proxyClass.getDeclaredMethod("performReceive", Intent.class, int.class, String.class, Bundle.class, boolean.class, boolean.class, int.class);
                        }
                        Method asInterfaceMethod = stubClass.getDeclaredMethod("asInterface", IBinder.class);
                        // The stored binder is wrapped through IIntentReceiver.Stub.asInterface
                        // before performReceive is invoked on it.
                        Object receiver = asInterfaceMethod.invoke(null, targetReceiver.getBinder());
                        LogHelper.i(TAG, "handleBroadcast dynamic targetReceiver.name:" + targetReceiver.getReceiverName());
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                            if (requestParams.options != null) {
                                performReceive.invoke(receiver, intent, requestParams.options.resultCode, requestParams.options.resultData, requestParams.options.resultExtras,
                                        requestParams.options.ordered, requestParams.options.sticky);
                            } else {
                                // Without options, the receiver gets result code 0, no data or
                                // extras, not ordered, not sticky, and user 0 on levels that take
                                // it.
                                performReceive.invoke(receiver, intent, 0, null, null, false, false);
                            }
                        } else {
                            if (requestParams.options != null) {
                                performReceive.invoke(receiver, intent, requestParams.options.resultCode, requestParams.options.resultData, requestParams.options.resultExtras,
                                        requestParams.options.ordered, requestParams.options.sticky, requestParams.options.sendingUser);
                            } else {
                                performReceive.invoke(receiver, intent, 0, null, null, false, false, 0);
                            }
                        }
                    } catch (ClassNotFoundException e) {
                        // Each failure is only printed, and the loop goes on to the next dynamic
                        // receiver.
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            LogHelper.i(TAG, " process next broadcast completed");
        }
    }

    /**
     * One receiver entry. Dynamic registrations fill in the binder, filter, pid and permission;
     * static targets built in dispatchBroadcast use only names, with a null filter and pid -1.
     */
    public static class ReceiverInfo {
        private IntentFilter filter;
        private String packageName;
        private String receiverName;
        private IBinder binder;
        int pid;

        public IBinder getBinder() {
            return binder;
        }

        public void setBinder(IBinder binder) {
            this.binder = binder;
        }

        private String processName;

        private String permission;

        public void setPermission(String permission) {
            this.permission = permission;
        }

        public String getPermission() {
            return permission;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public String getProcessName() {
            return processName;
        }

        public void setProcessName(String processName) {
            this.processName = processName;
        }

        public IntentFilter getFilter() {
            return filter;
        }

        public void setFilter(IntentFilter filter) {
            this.filter = filter;
        }

        public String getReceiverName() {
            return receiverName;
        }

        public void setReceiverName(String receiverName) {
            this.receiverName = receiverName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * A call is dropped when an entry already has the same name, ignoring case, and the very same
     * binder object. The same binder under another name, or the same name with another binder,
     * adds a second entry.
     */
    public void registerReceiver(int pid, String packageName, String processName, IntentFilter intentFilter, IBinder receiver, String receiverName, String permission) {
        LogHelper.i(TAG, "addRegisterReceiver,pid=%d  packageName=%s targetProcessName=%s  receiverName=%s", pid, packageName, processName, receiverName);
        synchronized (receivers) {
            for (int i = 0; i < receivers.size(); i++) {
                ReceiverInfo item = receivers.get(i);
                if (item.getReceiverName().equalsIgnoreCase(receiverName)) {
                    if (receiver == item.getBinder()) {
                        return;
                    }
                }
            }
            ReceiverInfo info = new ReceiverInfo();
            info.setPid(pid);
            info.setPackageName(packageName);
            info.setProcessName(processName);
            info.setFilter(intentFilter);
            info.setReceiverName(receiverName);
            info.setBinder(receiver);
            info.setPermission(permission);
            receivers.add(info);
        }
    }

    /**
     * Matches are collected first and removed afterwards, so the list is not changed while it is
     * walked by index. remove(Object) finds each entry by identity, since ReceiverInfo does not
     * override equals.
     */
    public void removeReceiversByPid(int pid) {
        synchronized (receivers) {
            List<ReceiverInfo> needRemoveItems = null;
            for (int i = 0; i < receivers.size(); i++) {
                ReceiverInfo item = receivers.get(i);
                if (pid == item.getPid()) {
                    if (needRemoveItems == null) {
                        needRemoveItems = new ArrayList<BroadcastCenter.ReceiverInfo>();
                    }
                    needRemoveItems.add(item);
                }
            }
            if (needRemoveItems != null && needRemoveItems.size() > 0) {
                for (ReceiverInfo item : needRemoveItems) {
                    receivers.remove(item);
                }
            }
        }
    }

    /**
     * Only the first entry whose receiver and package names match, ignoring case, is looked at. It
     * is removed only if its binder is the same object; otherwise nothing is removed, even if a
     * later entry would match.
     */
    public void unregisterReceiver(String packageName, String receiverName, IBinder receiver) {
        synchronized (receivers) {
            for (int i = 0; i < receivers.size(); i++) {
                ReceiverInfo item = receivers.get(i);
                if (item.getReceiverName().equalsIgnoreCase(receiverName) && item.getPackageName().equalsIgnoreCase(packageName)) {
                    if (item.getBinder() == receiver) {
                        receivers.remove(item);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns a new list, so the caller can walk it without holding the receivers lock.
     */
    private List<ReceiverInfo> findMatchingReceivers(String tag, @NonNull Intent intent, String[] requiredPermission) {
        List<ReceiverInfo> items = new ArrayList<ReceiverInfo>();
        synchronized (receivers) {
            for (int i = 0; i < receivers.size(); i++) {
                ReceiverInfo item = receivers.get(i);
                // Only the action is compared; the filter's categories, data and types are not
                // checked.
                if (item.getFilter().matchAction(intent.getAction())) {
                    // When permissions are required, an entry must hold a permission equal,
                    // ignoring case, to one of them; an entry with no permission is left out.
                    // Example: required {A, B} and entry permission "b" is a match.
                    if (requiredPermission != null && requiredPermission.length > 0) {
                        if (item.getPermission() != null) {
                            for (int j = 0; j < requiredPermission.length; j++) {
                                if (item.getPermission().equalsIgnoreCase(requiredPermission[j])) {
                                    items.add(item);
                                    break;
                                }
                            }
                        }
                    } else {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Registered dynamic receivers; the list object itself is the lock for every read and change.
     */
    private final List<ReceiverInfo> receivers;

    /**
     * Only posts the request and returns 0 at once; delivery happens later on the broadcast
     * thread. The tag field of the request is left null.
     */
    public int sendBroadcast(int userId, Intent intent,
                             String resolvedType, List<ResolveInfo> resolveInfos, Bundle options, String[] requiredPermissions) {
        Message msg = Message.obtain();
        msg.what = msgBroadcast;

        BroadcastParams params = new BroadcastParams();
        params.userId = userId;
        params.intent = intent;
        params.resolvedType = resolvedType;
        params.resolveInfos = resolveInfos;
        params.permissions = requiredPermissions;
        if (options != null) {
            // The bundle gets the context's class loader before the BroadcastOptions parcelable is
            // read from it.
            options.setClassLoader(context.getClassLoader());
            params.options = options.getParcelable("com.dralerio.droidplugin.broadcast.param");
        }

        msg.obj = params;
        handler.sendMessage(msg);
        return 0;
    }


    private static final String TAG = "BroadcastCenter";

    /**
     * Carries one request from the posting thread to the handler thread through Message.obj.
     */
    private static class BroadcastParams {
        public String tag;
        public int userId;
        public Intent intent;
        public String resolvedType;
        public List<ResolveInfo> resolveInfos;
        public String[] permissions;
        public BroadcastOptions options;
    }
}
