package com.cc.applock.cropimage;

import android.content.res.Configuration;

import java.lang.reflect.Method;

public final class OrientationUtils {
	private OrientationUtils() {
	}

	/**
	 * The public method of that name and parameters, or null where this Android has none.
	 */
	public static Method getMethod(Class type, String name, Class... parameterTypes) {
		try {
			return type.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public static boolean isLargeScreen(Configuration configuration) {
		return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
