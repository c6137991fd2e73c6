/*
 * Reads and writes Android system properties by calling the static get, set and getInt methods of
 * android.os.SystemProperties through reflection. Each public method first calls init, which looks
 * up the class and methods once and caches them in static fields. Errors are printed and
 * swallowed, so get and getInt return the given default and set does nothing.
 */
package com.torvania.vod.utils;

import java.lang.reflect.Method;

public class KernelHelper {
	public final static String KEY_OPERATION_MODE = "persist.operation_mode";
	private static Method[] methods;
	private static Class<?> mClassType = null;
	private static Method mGetMethod = null;
	private static Method mSetMethod = null;
	private static Method mGetIntMethod = null;

	// android.os.SystemProperties is a hidden API, so it is reached through reflection
	private static synchronized void init() {
		try {
			// The null check under synchronized makes the lookup run once even with concurrent
			// callers.
			if (null == mClassType) {
				mClassType = Class.forName("android.os.SystemProperties");
				mGetMethod = mClassType.getDeclaredMethod("get", new Class<?>[] { String.class });
				mSetMethod = mClassType.getDeclaredMethod("set", new Class<?>[] { String.class, String.class });
				mGetIntMethod = mClassType.getDeclaredMethod("getInt", new Class<?>[] { String.class, int.class });
				methods = mClassType.getMethods();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String get(String prop, String defVal) {
		init();
		String ret = defVal;
		try {
			// The receiver argument is ignored because get is static; if the lookup failed,
			// invoking a null method throws, which is caught so defVal is returned.
			ret = (String) mGetMethod.invoke(mClassType, prop);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void set(String prop, String value) {
		init();
		try {
			mSetMethod.invoke(mClassType, prop, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getInt(String prop, int defVal) {
		init();
		int ret = defVal;
		try {
			// defVal goes to the platform method and also serves as the fallback when the call
			// fails.
			ret = (Integer) mGetIntMethod.invoke(mClassType, prop, defVal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
