/*
 * Reflection helpers that find classes, declared methods and fields, then call them or read and
 * write them after temporarily making them accessible. The lookup helpers feed the invoke helpers:
 * the five-argument invokeMethod resolves a class with getClass and a no-parameter method with
 * getMethod, then calls the two-argument invokeMethod. Most helpers swallow every failure and
 * return null, so a null result can mean a missing member, a failed call or a method that really
 * returned null. Only the two forceInvoke methods report failures, wrapped in
 * InvocationTargetException.
 */
package com.norbelor.multiaccount.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
	/**
	 * The object's runtime class wins over className; a non-empty name is loaded only when obj is
	 * null, and any loading failure leaves the result null.
	 */
	public static Class<?> getClass(Object obj, String className) {
		Class<?> clazz = null;
		if (obj != null) {
			clazz = obj.getClass();
		} else if (className != null && className.length() > 0) {
			try {
				clazz = Class.forName(className);
			} catch (ClassNotFoundException e) {
			} catch (Throwable e) {
			}
		}
		return clazz;
	}
	
	public static Method getMethod(Class<?> clazz, String methodName) {
		return getMethod(clazz, false, methodName);
	}
	
	public static Method getMethod(Class<?> clazz, boolean isFindSuperClass, String methodName) {
		Method m = null;
		if (methodName != null && methodName.length() > 0) {
			// Without isFindSuperClass the loop body runs once; with it, each
			// NoSuchMethodException moves to the superclass until a match is found or
			// getSuperclass returns null past the root, while any other error stops the search.
			do {
				if (clazz != null) {
					try {
						// getDeclaredMethod sees methods declared by this exact class, private
						// ones included, but not inherited ones, which is why the superclass walk
						// exists.
						m = clazz.getDeclaredMethod(methodName);
						clazz = null;
					} catch (NoSuchMethodException e) {
						clazz = clazz.getSuperclass();
					} catch (Throwable e) {
						clazz = null;
					}
				} else {
					clazz = null;
				}
			} while (clazz != null && isFindSuperClass);
		}
		return m;
	}
	
	public static Method getMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes) {
		return getMethod(clazz, false, methodName, parameterTypes);
	}
	
	public static Method getMethod(Class<?> clazz, boolean isFindSuperClass, String methodName, Class<?>[] parameterTypes) {
		Method m = null;
		if (methodName != null && methodName.length() > 0) {
			do {
				if (clazz != null) {
					try {
						// Same walk as the name-only overload, but the match must also have
						// exactly these parameter types; a null array is treated as no parameters.
						m = clazz.getDeclaredMethod(methodName, parameterTypes);
						clazz = null;
					} catch (NoSuchMethodException e) {
						clazz = clazz.getSuperclass();
					} catch (Throwable e) {
						clazz = null;
					}
				} else {
					clazz = null;
				}
			} while (clazz != null && isFindSuperClass);
		}
		return m;
	}
	
	public static Field getDeclaredField(Class<?> clazz, String fieldName) {
		Field f = null; 
		try {
			// Looks only at fields declared by clazz itself; a null clazz or a missing field
			// yields null through the catch-all.
			f = clazz.getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
			
		} catch (Throwable e) {
		}
		return f;
	}
	
	public static Object invokeMethod(Object obj, Method method) {
		Object result = null;
		try {
			// Remembers the starting accessibility so the flag is put back to false only when this
			// call was the one that turned it on.
			boolean isAccessible = method.isAccessible();
			if (!isAccessible) {
				method.setAccessible(true);
			}
			// obj is ignored for static methods; the result is null for void methods as well as on
			// any failure.
			result = method.invoke(obj);
			if (!isAccessible) {
				method.setAccessible(false);
			}
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (Throwable e) {
		}
		return result;
	}
	
	public static Object invokeMethod(Object obj, Method method, Object... args) {
		Object result = null;
		try {
			boolean isAccessible = method.isAccessible();
			if (!isAccessible) {
				method.setAccessible(true);
			}
			result = method.invoke(obj, args);
			if (!isAccessible) {
				method.setAccessible(false);
			}
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (Throwable e) {
		}
		return result;
	}
	
	public static Object invokeField(Object obj, Field field) {
		Object result = null;
		try {
			boolean isAccessible = field.isAccessible();
			if (!isAccessible) {
				field.setAccessible(true);
			}
			// A primitive field comes back boxed, for example an int field as an Integer.
			result = field.get(obj);
			if (!isAccessible) {
				field.setAccessible(false);
			}
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (Throwable e) {
		}
		return result;
	}
	
	/**
	 * Writes value into the field and always returns null, whether or not the write succeeded.
	 */
	public static Object invokeField(Object obj, Field field, Object value) {
		try {
			boolean isAccessible = field.isAccessible();
			if (!isAccessible) {
				field.setAccessible(true);
			}
			field.set(obj, value);
			if (!isAccessible) {
				field.setAccessible(false);
			}
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (Throwable e) {
		}
		return null;
	}
	
	public static Object invokeMethod(Class<?> clazz, Object obj, String className, 
			Method method, String methodName) {
		Object result = null;
		// Each of clazz and method is looked up only when not supplied; the method lookup here
		// takes no parameters and searches only clazz itself.
		if (clazz == null) {
			clazz = getClass(obj, className);
		}
		if (clazz != null) {
			if (method == null) {
				method = getMethod(clazz, methodName);
			}
			if (method != null) {
				result = invokeMethod(obj, method);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T forceInvoke(Object target, String methodName,
			Class<?>[] paramTypes, Object[] params)
			throws InvocationTargetException {
		// Starts from the runtime class of target, so a null target throws NullPointerException
		// before any lookup.
		Class<? extends Object> cls = target.getClass();
		Method method = null;
		Throwable error = null;
		while (cls != null && method == null) {
			try {
				method = cls.getDeclaredMethod(methodName, paramTypes);
			} catch (Exception e) {
				error = e;
			}
			// For a target of class B extending A, a method missing everywhere is tried on B, A
			// and Object, and error ends up holding the exception from Object, the last class
			// tried.
			cls = cls.getSuperclass();
		}

		if (method == null) {
			throw new InvocationTargetException(error);
		}
		boolean isAccess = false;
		try {
			if (!method.isAccessible()) {
				method.setAccessible(true);
				isAccess = true;
			}
			// The cast to T is unchecked, so a wrong expected type surfaces as ClassCastException
			// at the caller; an exception thrown inside the called method arrives as the
			// InvocationTargetException from invoke.
			return (T) method.invoke(target, params);
		} catch (IllegalArgumentException e) {
			throw new InvocationTargetException(e);
		} catch (IllegalAccessException e) {
			throw new InvocationTargetException(e);
		} finally {
			// Runs on every exit, failures included, and clears the flag only when this call was
			// the one that set it.
			if (isAccess && method.isAccessible()) {
				method.setAccessible(false);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T forceInvoke(Class<? extends Object> cls, Object target,
			String methodName, Class<?>[] paramTypes, Object[] params)
			throws InvocationTargetException {
		Method method = null;
		try {
			// Unlike the overload above, only cls is searched, so a method declared in a
			// superclass is not found.
			method = cls.getDeclaredMethod(methodName, paramTypes);
		} catch (SecurityException e) {
			throw new InvocationTargetException(e);
		} catch (NoSuchMethodException e) {
			throw new InvocationTargetException(e);
		}

		boolean isAccess = false;
		try {
			if (!method.isAccessible()) {
				method.setAccessible(true);
				isAccess = true;
			}
			return (T) method.invoke(target, params);
		} catch (IllegalArgumentException e) {
			throw new InvocationTargetException(e);
		} catch (IllegalAccessException e) {
			throw new InvocationTargetException(e);
		} finally {
			if (isAccess && method.isAccessible()) {
				method.setAccessible(false);
			}
		}
	}
}
