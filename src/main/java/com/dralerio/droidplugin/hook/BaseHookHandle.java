package com.dralerio.droidplugin.hook;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The hooks of one system service interface, keyed by method name. BinderHook sends each call of
 * the service through the hook registered under its name; calls without a hook reach the service.
 */
public abstract class BaseHookHandle {

    protected Context context;

    protected Map<String, MethodHook> hookMap = new HashMap<String, MethodHook>();

    public BaseHookHandle(Context context) {
        this.context = context;
        registerHooks();
    }

    protected abstract void registerHooks();

    public MethodHook getHook(String methodName) {
        return hookMap.get(methodName);
    }

    /**
     * One hooked method. beforeInvoke returning true skips the real call; afterInvoke always runs,
     * with the real result or null; a result set with setResult is returned in place of the real one.
     */
    public static class MethodHook {

        protected Context context;

        // a call's own result, kept per thread because binder calls come from any thread
        private final ThreadLocal<Object[]> hookedResult = new ThreadLocal<Object[]>();

        public MethodHook(Context context) {
            this.context = context;
        }

        protected boolean beforeInvoke(Object receiver, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            return false;
        }

        protected void afterInvoke(Object receiver, Method method, Object[] args, Object result)
                throws ClassNotFoundException, IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
        }

        protected void setResult(Object result) {
            hookedResult.set(new Object[] { result });
        }

        public Object invoke(Object receiver, Method method, Object[] args) throws Exception {
            hookedResult.remove();
            Object result = null;
            if (!beforeInvoke(receiver, method, args)) {
                result = method.invoke(receiver, args);
            }
            afterInvoke(receiver, method, args, result);
            Object[] hooked = hookedResult.get();
            hookedResult.remove();
            return hooked != null ? hooked[0] : result;
        }
    }
}
