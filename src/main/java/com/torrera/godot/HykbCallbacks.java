/*
 * Delivers plugin results to the engine by calling a static GodotLib method through reflection.
 * Three entry points pack their arguments into an Object[] under a fixed callback name, and
 * dispatch resolves a method taking (long, String, Object[]) and invokes it. Any failure is logged
 * and dropped, so callers never see an exception.
 */
package com.torrera.godot;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * 反射式回派器：通过 GodotLib 的调用方法把插件事件派发到 target 对应对象，
 * 事件方法为 _on_init_result / _on_login_result / _on_feature_event。
 */
final class HykbCallbacks {
	private static final String TAG = "HykbLogin";
	private static final String GODOT_LIB = "org.godotengine.godot.GodotLib";
	/**
	 * Names are tried in this order and the first one found with the required signature wins.
	 */
	private static final String[] CANDIDATES = { "calldeferred", "callDeferred", "callobject", "call" };

	/**
	 * Only a successful lookup is cached; if none is found, resolve repeats the search on every
	 * dispatch.
	 */
	private static volatile Method sMethod;

	private HykbCallbacks() {}

	static void initResult(boolean success, int code, String message, long target) {
		dispatch(target, "_on_init_result", new Object[] { success, code, message });
	}

	static void loginResult(boolean success, int code, String message, String user_json, long target) {
		dispatch(target, "_on_login_result", new Object[] { success, code, message, user_json });
	}

	static void featureEvent(String feature, String type, int code, String message, String data_json, long target) {
		dispatch(target, "_on_feature_event", new Object[] { feature, type, code, message, data_json });
	}

	// ---- dispatch ----

	private static void dispatch(long target, String signal, Object[] signal_args) {
		// A zero target means no receiver, so the event is silently dropped.
		if (target == 0L) return;
		try {
			Method m = resolve();
			if (m == null) { Log.w(TAG, "GodotLib callback bridge unavailable"); return; }
			// The receiver is null, so only a static method works; any exception it throws is
			// caught and logged below.
			m.invoke(null, target, signal, signal_args);
		} catch (Throwable t) {
			Log.w(TAG, "callback " + signal + " failed: " + t);
		}
	}

	private static Method resolve() {
		Method cached = sMethod;
		if (cached != null) return cached;
		try {
			Class<?> lib = Class.forName(GODOT_LIB);
			for (String name : CANDIDATES) {
				try {
					Method m = lib.getMethod(name, long.class, String.class, Object[].class);
					// Two threads may race here, but both store the same method.
					sMethod = m;
					return m;
				} catch (NoSuchMethodException ignored) {}
			}
		} catch (Throwable t) {
			Log.w(TAG, "cannot load " + GODOT_LIB + ": " + t);
		}
		return null;
	}
}
