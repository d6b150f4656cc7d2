package com.zenderen.utils.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection on one class, bound to one instance of it: LedroidPackageManager looks up hidden
 * PackageManager methods and invokes them on its PackageManager.
 */
public class ReflectClass {
	private final Class<?> mClass;
	private Object mInstance;

	public ReflectClass(Class<?> clazz) {
		mClass = clazz;
	}

	public void setInstance(Object instance) {
		mInstance = instance;
	}

	/**
	 * Searches the class and its superclasses; returns null when no class declares the method.
	 */
	public Method getDeclaredMethod(String name, Class<?>[] paramTypes) {
		for (Class<?> c = mClass; c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name, paramTypes);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}

	public Object invoke(Method method, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
		return method.invoke(mInstance, args);
	}
}
