package com.dralerio.droidplugin.core;

import android.app.Activity;
import android.app.IServiceConnection;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;

import com.dralerio.droidplugin.g.PluginManagerClient;
import com.dralerio.droidplugin.manager.ActivityFinisher;
import com.dralerio.droidplugin.manager.VirtualUidManager;
import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.droidplugin.reflect.MethodInvoker;
import com.dralerio.droidplugin.reflect.ReflectUtils;
import com.dralerio.helper.LogHelper;
import com.dralerio.whitelist.PluginEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * The client of a ":Plugin<n>" process, which runs one clone: it loads the clone's classes from its
 * stored APK, tells the manager of the process and of the clone's activities, and does what the
 * manager asks of the clone's components here.
 */
public class PluginProcessClient extends PluginClient.ClientStub implements ServiceConnection {
    private static final String TAG = PluginProcessClient.class.getSimpleName();
    private static PluginProcessClient instance;

    private final Context context;
    private final int pluginId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // manager calls made before the manager is connected
    private final List<Runnable> pending = new ArrayList<Runnable>();
    private final Map<String, Service> services = new HashMap<String, Service>();
    private final Map<IBinder, ComponentName> bindings = new HashMap<IBinder, ComponentName>();
    // the request code that the activity of a token started another one with, for its result
    private final Map<IBinder, Integer> requests = new HashMap<IBinder, Integer>();
    private ClassLoader classLoader;
    private int vuid;

    private interface ManagerCall {
        void run() throws RemoteException;
    }

    private PluginProcessClient(Context context, int pluginId) {
        this.context = context;
        this.pluginId = pluginId;
    }

    public static PluginProcessClient getInstance() {
        return instance;
    }

    /**
     * The start of a ":Plugin<n>" process: the clone's activities take the place of the stubs, and
     * the client connects to the manager.
     */
    public static void start(Context base, int pluginId) {
        instance = new PluginProcessClient(base, pluginId);
        try {
            PluginInstrumentation.install();
        } catch (Exception e) {
            LogHelper.e(TAG, "no instrumentation", e);
        }
        PluginManagerClient.getInstance().addServiceConnection(instance);
        PluginManagerClient.getInstance().connect(base);
    }

    /**
     * The clone's class loader, made over its stored APK on the first component; the process then
     * takes the package and tells the manager that it runs it.
     */
    public synchronized ClassLoader load(final String packageName, final String processName) {
        if (classLoader == null) {
            File apk = PluginManagerService.apkFile(context, packageName);
            classLoader = new DexClassLoader(apk.getAbsolutePath(), apk.getParentFile().getAbsolutePath(), null,
                    getClass().getClassLoader());
            PluginConstants.getInstance(pluginId).attach(context, pluginId, packageName, classLoader);
            vuid = VirtualUidManager.getInstance().getVirtualUid(context, packageName);
            final String stubProcess = PluginEnvironment.getProcessName();
            tell(new ManagerCall() {
                @Override
                public void run() throws RemoteException {
                    PluginManagerClient.getInstance().onProcessBound(stubProcess, processName, packageName, vuid, PluginProcessClient.this);
                }
            });
        }
        return classLoader;
    }

    // calls the manager now, or once it is connected
    private void tell(final ManagerCall call) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (RemoteException e) {
                    LogHelper.e(TAG, "manager call failed", e);
                }
            }
        };
        synchronized (pending) {
            if (!PluginManagerClient.getInstance().isConnected()) {
                pending.add(run);
                return;
            }
        }
        run.run();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        List<Runnable> calls;
        synchronized (pending) {
            calls = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable call : calls) {
            call.run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    void activityCreated(Activity activity, final ActivityInfo target, final ActivityInfo stub) {
        ActivityFinisher.registerActivity(activity, target, stub);
        final IBinder token = ActivityFinisher.getActivityToken(activity);
        tell(new ManagerCall() {
            @Override
            public void run() throws RemoteException {
                PluginManagerClient.getInstance().onActivityCreated(target, stub, token, vuid);
            }
        });
    }

    /**
     * A clone activity that finishes hands its result to the one that started it, if any.
     */
    void activityFinishing(Activity activity) throws IllegalAccessException {
        final IBinder token = ActivityFinisher.getActivityToken(activity);
        if (ActivityFinisher.getActivity(token) == null) {
            return;
        }
        final int resultCode = (Integer) ReflectUtils.getField(activity, "mResultCode");
        final Intent data = (Intent) ReflectUtils.getField(activity, "mResultData");
        tell(new ManagerCall() {
            @Override
            public void run() throws RemoteException {
                PluginManagerClient.getInstance().sendResult(token, resultCode, data);
            }
        });
    }

    void activityDestroyed(Activity activity) {
        final IBinder token = ActivityFinisher.getActivityToken(activity);
        final ActivityInfo[] infos = ActivityFinisher.getActivityInfos(token);
        if (infos != null) {
            ActivityFinisher.unregisterActivity(activity);
            tell(new ManagerCall() {
                @Override
                public void run() throws RemoteException {
                    PluginManagerClient.getInstance().onActivityDestroyed(infos[0], infos[1], token, vuid);
                }
            });
        }
    }

    /**
     * The clone's service that the stub runs, made and created on its first start.
     */
    public synchronized Service service(Context base, ServiceInfo target) {
        Service service = services.get(target.name);
        if (service == null) {
            try {
                service = (Service) load(target.packageName, target.processName).loadClass(target.name).newInstance();
                MethodInvoker.invoke(service, "attachBaseContext", new Class[]{Context.class}, new Object[]{base});
            } catch (Exception e) {
                LogHelper.e(TAG, "no service %s", e, target.name);
                return null;
            }
            service.onCreate();
            services.put(target.name, service);
        }
        return service;
    }

    private synchronized Service hosted(ComponentName component) {
        return component != null ? services.get(component.getClassName()) : null;
    }

    /**
     * The foreground service type of the hosted service of that class.
     */
    @Override
    public int getServiceType(String type) {
        Service service = hosted(new ComponentName(context, type));
        return service != null ? service.getForegroundServiceType() : 0;
    }

    @Override
    public void bindService(PluginClient client, IBinder connection, ComponentName component) throws RemoteException {
        Service service = hosted(component);
        if (service != null) {
            synchronized (bindings) {
                bindings.put(connection, component);
            }
            IBinder binder = service.onBind(new Intent().setComponent(component));
            IServiceConnection.Stub.asInterface(connection).connected(component, binder, false);
        }
    }

    @Override
    public void unbindService(PluginClient client, IBinder connection) {
        ComponentName component;
        synchronized (bindings) {
            component = bindings.remove(connection);
        }
        Service service = hosted(component);
        if (service != null) {
            service.onUnbind(new Intent().setComponent(component));
        }
    }

    @Override
    public boolean stopService(ComponentName component, int callingUid) {
        final Service service;
        synchronized (this) {
            service = component != null ? services.remove(component.getClassName()) : null;
        }
        if (service != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    service.onDestroy();
                }
            });
        }
        return service != null;
    }

    /**
     * A PendingIntent's result request from the bridge: the activity of the token starts the
     * wrapped intent, filled in, for its result.
     */
    @Override
    public void dealPendingIntent(int what, IBinder token, Bundle extras) {
        Intent intent = extras.getParcelable("com.dralerio.droidplugin.OldIntent");
        Intent fillIn = extras.getParcelable("com.allerix.bridge.pending.calling.fillinintent");
        if (fillIn != null) {
            intent.fillIn(fillIn, extras.getInt("com.allerix.bridge.pending.get.flags"));
        }
        int requestCode = extras.getInt("com.allerix.bridge.pending.calling.requestcode");
        synchronized (requests) {
            requests.put(token, requestCode);
        }
        PluginManagerClient.getInstance().startActivityByService(intent, token, requestCode, null);
    }

    /**
     * The manager hands on the result code of the activity that the one of resultTo started.
     */
    @Override
    public void sendResult(IBinder resultTo, String resultWho, final int resultCode, final Intent data) {
        final Activity activity = ActivityFinisher.getActivity(resultTo);
        final Integer requestCode;
        synchronized (requests) {
            requestCode = requests.remove(resultTo);
        }

        if (activity != null && requestCode != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        MethodInvoker.invoke(activity, "onActivityResult", new Class[]{int.class, int.class, Intent.class},
                                new Object[]{requestCode, resultCode, data});
                    } catch (Exception e) {
                        LogHelper.e(TAG, "result not delivered", e);
                    }
                }
            });
        }
    }

    /**
     * Ends this process; the manager hears of it through the death of this client.
     */
    @Override
    public void kill() {
        Process.killProcess(Process.myPid());
    }
}
