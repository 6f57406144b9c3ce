/*
 * Drives the platform achievement SDK purely by reflection, looking its classes and methods up by
 * name on every call instead of caching them. Each SDK listener is a dynamic proxy that turns
 * callbacks into "achievement" feature events for the given callback target. Every entry point
 * returns false as soon as a class, method, proxy or activity is missing, and the SDK's later
 * result arrives only through those events. infoToJson and listToJson convert the SDK's
 * achievement objects into the JSON strings those events carry.
 */
package com.torrera.godot;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

/** 平台成就模块。 */
final class HykbAchievementModule {
	/**
	 * The tag is shared with the other modules, so all plugin logs appear under one filter.
	 */
	private static final String TAG = "HykbLogin";
	private static final String CLASS = "com.m3839.sdk.achievement.HykbAchievement";
	private static final String INIT_LISTENER = "com.m3839.sdk.achievement.listener.HykbAchievementInitListener";
	private static final String INCREMENT_LISTENER = "com.m3839.sdk.achievement.listener.HykbAchievementIncrementListener";
	private static final String LISTENER = "com.m3839.sdk.achievement.listener.HykbAchievementListener";

	private HykbAchievementModule() {}

	static boolean available() {
		return HykbReflect.findClass(CLASS) != null;
	}

	/**
	 * The boolean comes from callSucceeded, so it reflects only the synchronous call; the real
	 * outcome is sent later as an "init" event.
	 */
	static boolean init(String gameId, long target) {
		Class<?> achievement = HykbReflect.findClass(CLASS);
		Class<?> listener = HykbReflect.findClass(INIT_LISTENER);
		if (achievement == null || listener == null) return false;
		Method initMethod = HykbReflect.findMethod(achievement, "init", Activity.class, String.class, listener);
		if (initMethod == null) { Log.w(TAG, "HykbAchievement init method not found"); return false; }
		Object listenerProxy = HykbReflect.newProxy(listener, new InvocationHandler() {
			@Override public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				// Success is reported with code 0, an empty message and an empty JSON object,
				// matching the other success events.
				if ("onSucceed".equals(name)) HykbCallbacks.featureEvent("achievement", "init", 0, "", "{}", target);
				else if ("onFailed".equals(name)) HykbCallbacks.featureEvent("achievement", "init", HykbReflect.argInt(args, 0), HykbLoginModule.readMessage(args), "{}", target);
				return null;
			}
		});
		if (listenerProxy == null) return false;
		Activity activity = HykbContext.getActivity();
		if (activity == null) { Log.w(TAG, "host activity unavailable, cannot init achievement sdk"); return false; }
		return HykbReflect.callSucceeded(initMethod, activity, gameId, listenerProxy);
	}

	/**
	 * The listener proxy is built before the method lookup, so a missing increment method still
	 * costs a proxy but reports false.
	 */
	static boolean increment(String achievementId, int step, long target) {
		Class<?> achievement = HykbReflect.findClass(CLASS);
		Class<?> listener = HykbReflect.findClass(INCREMENT_LISTENER);
		if (achievement == null || listener == null) return false;
		Object listenerProxy = HykbReflect.newProxy(listener, new InvocationHandler() {
			@Override public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				// The achievement id, step and target all come from this call.
				if ("onSucceed".equals(name)) HykbCallbacks.featureEvent("achievement", "reported", 0, "", HykbJson.object(HykbJson.str("achievement_id", achievementId), HykbJson.num("step", step)), target);
				else if ("onFailed".equals(name)) HykbCallbacks.featureEvent("achievement", "failed", HykbReflect.argInt(args, 0), HykbLoginModule.readMessage(args), "{}", target);
				return null;
			}
		});
		if (listenerProxy == null) return false;
		Method method = HykbReflect.findMethod(achievement, "increment", Activity.class, String.class, int.class, listener);
		if (method == null) return false;
		Activity activity = HykbContext.getActivity();
		if (activity == null) return false;
		// The call's own result is ignored, so true means only that the request was sent; the
		// outcome comes as a "reported" or "failed" event.
		HykbReflect.call(method, activity, achievementId, step, listenerProxy);
		return true;
	}

	static boolean openPanel() {
		Class<?> achievement = HykbReflect.findClass(CLASS);
		if (achievement == null) return false;
		Method method = HykbReflect.findMethod(achievement, "openAchievementPanel", Activity.class);
		if (method == null) return false;
		Activity activity = HykbContext.getActivity();
		if (activity == null) return false;
		HykbReflect.call(method, activity);
		return true;
	}

	/**
	 * The same proxy receives both incremented and completed notifications until another listener
	 * is set.
	 */
	static boolean registerListener(long target) {
		Class<?> achievement = HykbReflect.findClass(CLASS);
		Class<?> listener = HykbReflect.findClass(LISTENER);
		if (achievement == null || listener == null) return false;
		Object listenerProxy = HykbReflect.newProxy(listener, new InvocationHandler() {
			@Override public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				// Incremented carries a single info object, while completed carries a list, so the
				// two use different converters.
				if ("onAchievementIncremented".equals(name)) HykbCallbacks.featureEvent("achievement", "incremented", 0, "", infoToJson(HykbLoginModule.firstArg(args)), target);
				else if ("onAchievementCompleted".equals(name)) HykbCallbacks.featureEvent("achievement", "completed", 0, "", listToJson(HykbLoginModule.firstArg(args)), target);
				return null;
			}
		});
		if (listenerProxy == null) return false;
		Method method = HykbReflect.findMethod(achievement, "setListener", listener);
		if (method == null) return false;
		// No activity or instance is passed, only the proxy, matching setListener's single
		// parameter.
		HykbReflect.call(method, listenerProxy);
		return true;
	}

	static void releaseSdk() {
		Class<?> achievement = HykbReflect.findClass(CLASS);
		if (achievement == null) return;
		Method method = HykbReflect.findMethod(achievement, "releaseSDK");
		HykbReflect.call(method);
	}

	static String infoToJson(Object info) {
		// A null info yields "{}", so a callback without arguments still sends valid JSON.
		if (info == null) return "{}";
		String id = HykbReflect.stringValue(info, "getAchievementId", "achievementId");
		int step = HykbReflect.intValue(info, "getStep", "step");
		return HykbJson.object(HykbJson.str("achievement_id", id), HykbJson.num("step", step));
	}

	static String listToJson(Object value) {
		// Any non-List value, including null, yields "[]". Null items inside a list become "{}",
		// so a list of [null, info] becomes "[{},{...}]".
		if (!(value instanceof List)) return "[]";
		StringBuilder sb = new StringBuilder("[");
		boolean first = true;
		for (Object item : (List<?>) value) {
			// The comma goes before every item except the first, so no trailing separator appears.
			if (!first) sb.append(',');
			sb.append(infoToJson(item));
			first = false;
		}
		sb.append(']');
		return sb.toString();
	}
}
