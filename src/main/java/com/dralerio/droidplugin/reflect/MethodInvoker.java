/*
 * Finds a method on an object's runtime class or its superclasses and calls it, making a
 * non-public one callable first. One form matches exact parameter types; the other matches
 * argument values through fits and box. Exceptions thrown by the called method arrive wrapped in
 * InvocationTargetException.
 */
package com.dralerio.droidplugin.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a method of an object by its name, public or not, declared in its class or a superclass.
 */
public final class MethodInvoker {

    /** Calls the method with exactly these parameter types. */
    public static Object invoke(Object target, String name, Class[] types, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = null;
        // The nearest class wins, so a declaration in a subclass hides one with the same signature
        // higher up. Types must match exactly, so int.class does not find a method that takes
        // Integer.
        for (Class<?> c = target.getClass(); c != null && method == null; c = c.getSuperclass()) {
            try {
                method = c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException ignored) {
            }
        }
        // Only public methods, including those from interfaces, are left to find here; if none
        // matches, getMethod throws NoSuchMethodException.
        if (method == null) {
            method = target.getClass().getMethod(name, types);
        }
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /**
     * Calls the first method of that name whose parameters take the arguments: a null fits any
     * parameter but a primitive one, and a boxed value fits its primitive.
     */
    public static Object invoke(Object target, String name, Object... args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // A null array is treated as no arguments; to pass one null argument the caller must write
        // (Object) null.
        if (args == null) {
            args = new Object[0];
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            // getDeclaredMethods returns methods in no set order, so when several overloads in one
            // class all fit, which one is called is not fixed.
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && fits(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name + " for "
                + args.length + " arguments");
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            // Example: for foo(int, String), the args (5, null) fit, since int boxes to Integer
            // and null suits String. The args (5L, null) do not fit, since a Long is not an
            // Integer.
            if (args[i] == null) {
                if (type.isPrimitive()) {
                    return false;
                }
            } else if (!box(type).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        // Only char is left, since void is never a parameter type.
        return Character.class;
    }
}
