package com.dralerio.droidplugin.reflect;

import java.lang.reflect.Field;

/**
 * Reads and sets fields by name, public or not, declared in the class or a superclass. A name that no such
 * class declares is an IllegalArgumentException.
 */
public final class ReflectUtils {

    public static Object getField(Object target, String name) throws IllegalAccessException {
        return findField(target.getClass(), name).get(target);
    }

    public static void setField(Object target, String name, Object value) throws IllegalAccessException {
        findField(target.getClass(), name).set(target, value);
    }

    public static Object readStaticField(Class<?> clazz, String name) throws IllegalAccessException {
        return findField(clazz, name).get(null);
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + clazz.getName());
    }
}
