package com.dralerio.droidplugin.hook;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;

import com.dralerio.helper.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Puts a BaseHookHandle between this process and a system service: the service's binder in
 * ServiceManager's cache hands out a proxy of the service interface, whose calls go through the
 * handle's hooks, and the manager the context already holds gets the same proxy as its mService.
 */
public class BinderHook implements InvocationHandler {

    private static final String TAG = BinderHook.class.getSimpleName();

    private final Object service;
    private final BaseHookHandle handle;

    private BinderHook(Object service, BaseHookHandle handle) {
        this.service = service;
        this.handle = handle;
    }

    /**
     * Hooks the service registered as serviceName, whose AIDL stub is stubClass. Returns the proxy,
     * or null if the service could not be hooked.
     */
    public static Object install(Context context, String serviceName, Class<?> stubClass,
            BaseHookHandle handle) {
        try {
            return hook(context, serviceName, stubClass, handle);
        } catch (Exception e) {
            LogHelper.e(TAG, "can't hook " + serviceName, e);
            return null;
        }
    }

    private static Object hook(Context context, String serviceName, Class<?> stubClass,
            BaseHookHandle handle) throws Exception {
        final IBinder binder = ServiceManager.getService(serviceName);
        Object service = stubClass.getMethod("asInterface", IBinder.class).invoke(null, binder);
        Class<?> iface = stubClass.getInterfaces()[0];
        final Object proxy = Proxy.newProxyInstance(iface.getClassLoader(), new Class[] { iface },
                new BinderHook(service, handle));
        Object hookedBinder = Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                new Class[] { IBinder.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object p, Method method, Object[] args) throws Throwable {
                        if ("queryLocalInterface".equals(method.getName())) {
                            return proxy;
                        }
                        try {
                            return method.invoke(binder, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
        Field cache = ServiceManager.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<String, IBinder>) cache.get(null)).put(serviceName, (IBinder) hookedBinder);

        Object manager = context.getSystemService(serviceName);
        Field mService = manager.getClass().getDeclaredField("mService");
        mService.setAccessible(true);
        mService.set(manager, proxy);
        return proxy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        BaseHookHandle.MethodHook hook = handle.getHook(method.getName());
        try {
            return hook != null ? hook.invoke(service, method, args) : method.invoke(service, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
