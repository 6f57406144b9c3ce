/*
 * Supplies the host activity and application context that the modules need. Values given through
 * setActivity are preferred; otherwise they are read by reflection from the platform's
 * ActivityThread and cached in volatile fields.
 */
package com.torrera.godot;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

/** Godot Activity / Application 上下文获取。 */
final class HykbContext {
	private static final String TAG = "HykbLogin";

	private static volatile Activity sActivity;
	private static volatile Context sContext;

	private HykbContext() {}

	static void setActivity(Activity activity) {
		// A null activity is ignored, so the previously stored one stays in use.
		if (activity == null) return;
		sActivity = activity;
		Context app = activity.getApplicationContext();
		if (app != null) sContext = app;
	}

	static Context getContext() {
		Context cached = sContext;
		if (cached != null) return cached;
		Context resolved = currentApplication();
		if (resolved != null) sContext = resolved;
		return resolved;
	}

	static Activity getActivity() {
		Activity cached = sActivity;
		// A finishing cached activity is discarded and looked up again; a null result is not
		// cached, so the next call retries.
		if (cached != null && !cached.isFinishing()) return cached;
		Activity resolved = currentActivity();
		if (resolved != null) sActivity = resolved;
		return resolved;
	}

	/**
	 * The second lookup runs only when the first throws or returns something other than an
	 * Application.
	 */
	private static Context currentApplication() {
		try {
			Object app = Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication")
					.invoke(null);
			if (app instanceof Application) return (Application) app;
		} catch (Throwable t) {
			Log.w(TAG, "cannot resolve application: " + t);
		}
		try {
			Object app = Class.forName("android.app.AppGlobals")
					.getMethod("getInitialApplication")
					.invoke(null);
			if (app instanceof Application) return (Application) app;
		} catch (Throwable ignored) {}
		return null;
	}

	private static Activity currentActivity() {
		try {
			Object thread = Class.forName("android.app.ActivityThread")
					.getMethod("currentActivityThread")
					.invoke(null);
			if (thread == null) return null;

			Object activities = fieldValue(thread, "mActivities");
			if (!(activities instanceof Map)) return null;

			// Returns the first non-finishing activity in the map's iteration order, which need
			// not be the one in the foreground.
			for (Object record : ((Map<?, ?>) activities).values()) {
				Object activityValue = fieldValue(record, "activity");
				if (activityValue instanceof Activity) {
					Activity candidate = (Activity) activityValue;
					if (!candidate.isFinishing()) return candidate;
				}
			}
		} catch (Throwable t) {
			Log.w(TAG, "cannot resolve activity: " + t);
		}
		return null;
	}

	/**
	 * Walks up the superclass chain because the field may be declared in a parent class; if no
	 * class declares it, NoSuchFieldException propagates to the caller's catch.
	 */
	private static Object fieldValue(Object owner, String name) throws Exception {
		Class<?> cls = owner.getClass();
		while (cls != null) {
			try {
				Field field = cls.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException ignored) {
				cls = cls.getSuperclass();
			}
		}
		throw new NoSuchFieldException(name);
	}
}
