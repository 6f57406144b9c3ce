/*
 * Starts the platform anti-addiction SDK through reflection, reporting each outcome as an "anti"
 * feature event to the callback target. init builds the SDK's parameter object through its
 * builder, then proxies a listener whose type is read from the init method itself. getUser and
 * userToJson turn the SDK's user object into JSON with four string fields.
 */
package com.torrera.godot;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/** 防沉迷模块。 */
final class HykbAntiModule {
	private static final String TAG = "HykbLogin";
	private static final String CLASS = "com.m3839.sdk.single.UnionFcmSDK";
	private static final String BUILDER = "com.m3839.sdk.single.UnionFcmParam$Builder";

	private HykbAntiModule() {}

	static boolean available() {
		return HykbReflect.findClass(CLASS) != null;
	}

	static boolean init(String gameId, int orientation, long target) {
		Class<?> fcm = HykbReflect.findClass(CLASS);
		if (fcm == null) return false;
		// init is matched by name and a count of three parameters instead of exact types, so the
		// listener type is taken from parameter index 2.
		Method initMethod = HykbReflect.findMethodByName(fcm, "init", 3);
		if (initMethod == null) { Log.w(TAG, "UnionFcmSDK init method not found"); return false; }
		Object param = buildParam(gameId, orientation);
		if (param == null) return false;
		Class<?> listener = initMethod.getParameterTypes()[2];
		Object listenerProxy = HykbReflect.newProxy(listener, new InvocationHandler() {
			@Override public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if ("onFailed".equals(name)) HykbCallbacks.featureEvent("anti", "failed", HykbReflect.argInt(args, 0), HykbLoginModule.readMessage(args), "{}", target);
				else if ("onFcm".equals(name)) {
					int code = HykbReflect.argInt(args, 0);
					// Only code 100 counts as success. For example, code 100 sends "success" with
					// the user from the first argument, while code 5 sends "failed" with code 5
					// and the callback's message.
					if (code == 100) HykbCallbacks.featureEvent("anti", "success", 0, "", userToJson(HykbLoginModule.firstArg(args)), target);
					else HykbCallbacks.featureEvent("anti", "failed", code, HykbLoginModule.readMessage(args), "{}", target);
				} else if ("onSucceed".equals(name)) HykbCallbacks.featureEvent("anti", "success", 0, "", userToJson(HykbLoginModule.firstArg(args)), target);
				return null;
			}
		});
		if (listenerProxy == null) return false;
		Activity activity = HykbContext.getActivity();
		if (activity == null) { Log.w(TAG, "host activity unavailable, cannot init anti sdk"); return false; }
		return HykbReflect.callSucceeded(initMethod, activity, param, listenerProxy);
	}

	private static Object buildParam(String gameId, int orientation) {
		Class<?> builder = HykbReflect.findClass(BUILDER);
		if (builder == null) { Log.w(TAG, "UnionFcmParam.Builder not found"); return null; }
		Object b = HykbReflect.construct(builder, new Class[0]);
		if (b == null) return null;
		// A setter that returns an object, as a fluent builder does, replaces b; a null return
		// keeps the current builder, so both setter styles work.
		Object r = HykbReflect.callInstance(b, "setGameId", gameId); if (r != null) b = r;
		r = HykbReflect.callInstance(b, "setOrientation", orientation); if (r != null) b = r;
		// The result of build is the parameter; null here makes init return false.
		return HykbReflect.callInstance(b, "build");
	}

	static String getUser() {
		Class<?> fcm = HykbReflect.findClass(CLASS);
		if (fcm == null) return "{}";
		Method method = HykbReflect.findMethod(fcm, "getUser");
		if (method == null) return "{}";
		// Returns "{}" when the class, the method or the user is missing.
		return userToJson(HykbReflect.call(method));
	}

	static void releaseSdk() {
		Class<?> fcm = HykbReflect.findClass(CLASS);
		if (fcm == null) return;
		Method method = HykbReflect.findMethod(fcm, "releaseSDK");
		HykbReflect.call(method);
	}

	static String userToJson(Object user) {
		if (user == null) return "{}";
		return HykbJson.object(
				HykbJson.str("user_id", HykbReflect.stringValue(user, "getUserId", "userId")),
				HykbJson.str("nick", HykbReflect.stringValue(user, "getNick", "nick")),
				HykbJson.str("type", HykbReflect.stringValue(user, "getType", "type")),
				HykbJson.str("access_token", HykbReflect.stringValue(user, "getAccessToken", "accessToken"))
		);
	}
}
