/*
 * Drives a login SDK entirely through reflection: the SDK class and its listener interfaces are
 * loaded by name at run time, so a missing SDK or method shows up as a null lookup and the entry
 * returns false or "{}" instead of failing to link. SDK callbacks arrive on dynamic proxies from
 * HykbReflect.newProxy, whose handlers match on the callback's method name and forward code,
 * message, JSON payload and the caller's target handle to HykbCallbacks. userToJson, firstArg and
 * readMessage turn callback arguments into those values and are reused by the notice and update
 * modules.
 */
package com.torrera.godot;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class HykbLoginModule {
    private static final String TAG = "HykbLogin";
    private static final String CLASS = "com.m3839.sdk.login.HykbLogin";
    private static final String USER_LISTENER = "com.m3839.sdk.login.listener.HykbUserListener";
    private static final String ANTI_LISTENER = "com.m3839.sdk.login.listener.HykbAntiListener";
    private static final String EXT_LISTENER = "com.m3839.sdk.login.listener.HykbUserExtInfoListener";

    private HykbLoginModule() {}

    /**
     * True when the SDK class loads by name; the other entries repeat this lookup rather than
     * caching it.
     */
    static boolean available() {
        return HykbReflect.findClass(CLASS) != null;
    }

    /**
     * target is never read here, only handed back unchanged with every callback this init
     * produces.
     */
    static boolean init(final String appId, final int orientation, final boolean debug, final long target) {
        final Class<?> login = HykbReflect.findClass(CLASS);
        if (login == null) return false;
        // setDebug is optional: when it is missing findMethod returns null, call ignores a null
        // method, and init goes on.
        HykbReflect.call(HykbReflect.findMethod(login, "setDebug", boolean.class), debug);
        // Accepts either name, but only in the four-parameter shape findInitMethod checks, so
        // getParameterTypes()[3] below exists and is an interface.
        final Method init = HykbReflect.findInitMethod(login, "init", "initSdk");
        if (init == null) {
            Log.w(TAG, "HykbLogin init method not found");
            return false;
        }
        // The listener type comes from the resolved method's fourth parameter instead of a fixed
        // class name, so it matches whichever init name was found.
        final Object listener = HykbReflect.newProxy(init.getParameterTypes()[3], new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                handleInitCallback(method.getName(), args, target);
                // Returning null suits the void callbacks these listeners declare.
                return null;
            }
        });
        if (listener == null) return false;
        // The activity is fetched after the proxy is built; when it is null, init is never issued
        // and false is returned.
        final Activity activity = HykbContext.getActivity();
        if (activity == null) {
            Log.w(TAG, "host activity unavailable, cannot init login sdk");
            return false;
        }
        // True means the call was issued without throwing. Success or failure arrives later
        // through the listener.
        return HykbReflect.callSucceeded(init, activity, appId, orientation, listener);
    }

    /**
     * Two spellings are accepted for each outcome and any other method name is ignored; for
     * example onInitError(-3, "timeout") becomes initResult(false, -3, "timeout", target).
     */
    private static void handleInitCallback(String method, Object[] args, long target) {
        if ("onSucceed".equals(method) || "onInitSuccess".equals(method)) {
            HykbCallbacks.initResult(true, 0, "", target);
        } else if ("onFailed".equals(method) || "onInitError".equals(method)) {
            HykbCallbacks.initResult(false, HykbReflect.argInt(args, 0), readMessage(args), target);
        }
    }

    /**
     * Installs a user listener through setUserListener; login, failure and account-switch
     * callbacks are reported later on target, not through this return value.
     */
    static boolean registerUserListener(final long target) {
        final Class<?> login = HykbReflect.findClass(CLASS);
        final Class<?> listener = HykbReflect.findClass(USER_LISTENER);
        if (login == null || listener == null) return false;
        final Object proxy = HykbReflect.newProxy(listener, new InvocationHandler() {
            @Override
            public Object invoke(Object p, Method method, Object[] args) {
                String name = method.getName();
                if ("onLoginSucceed".equals(name)) {
                    // On success the first callback argument is taken as the user object and sent
                    // as JSON; failures carry "{}" as their payload.
                    HykbCallbacks.loginResult(true, 0, "", userToJson(firstArg(args)), target);
                } else if ("onLoginFailed".equals(name)) {
                    HykbCallbacks.loginResult(false, HykbReflect.argInt(args, 0), readMessage(args), "{}", target);
                } else if ("onSwitchUser".equals(name)) {
                    // An account switch is reported as a "login"/"switch" feature event rather
                    // than as a login result.
                    HykbCallbacks.featureEvent("login", "switch", 0, "", userToJson(firstArg(args)), target);
                }
                return null;
            }
        });
        if (proxy == null) return false;
        final Method method = HykbReflect.findMethod(login, "setUserListener", listener);
        if (method == null) return false;
        HykbReflect.call(method, proxy);
        // True once the setter was found, even if invoking it threw, because call only logs and
        // returns null.
        return true;
    }

    static boolean registerAntiListener(final long target) {
        final Class<?> login = HykbReflect.findClass(CLASS);
        final Class<?> listener = HykbReflect.findClass(ANTI_LISTENER);
        if (login == null || listener == null) return false;
        final Object proxy = HykbReflect.newProxy(listener, new InvocationHandler() {
            @Override
            public Object invoke(Object p, Method method, Object[] args) {
                if ("onAnti".equals(method.getName())) {
                    // Forwards the callback's first numeric argument as the code and its first
                    // String as the message, with no payload.
                    HykbCallbacks.featureEvent("login", "anti", HykbReflect.argInt(args, 0), readMessage(args), "{}", target);
                }
                return null;
            }
        });
        if (proxy == null) return false;
        final Method method = HykbReflect.findMethod(login, "setAntiListener", listener);
        if (method == null) return false;
        HykbReflect.call(method, proxy);
        return true;
    }

    /**
     * login, switchAccount and logout share this shape: a static SDK method taking the Activity;
     * true means it was issued, and no outcome is reported here.
     */
    static boolean login() {
        final Class<?> login = HykbReflect.findClass(CLASS);
        if (login == null) return false;
        final Activity activity = HykbContext.getActivity();
        if (activity == null) return false;
        final Method method = HykbReflect.findMethod(login, "login", Activity.class);
        if (method == null) return false;
        HykbReflect.call(method, activity);
        return true;
    }

    static boolean switchAccount() {
        final Class<?> login = HykbReflect.findClass(CLASS);
        if (login == null) return false;
        final Activity activity = HykbContext.getActivity();
        if (activity == null) return false;
        final Method method = HykbReflect.findMethod(login, "switchAccount", Activity.class);
        if (method == null) return false;
        HykbReflect.call(method, activity);
        return true;
    }

    static boolean logout() {
        final Class<?> login = HykbReflect.findClass(CLASS);
        if (login == null) return false;
        final Activity activity = HykbContext.getActivity();
        if (activity == null) return false;
        final Method method = HykbReflect.findMethod(login, "logout", Activity.class);
        if (method == null) return false;
        HykbReflect.call(method, activity);
        return true;
    }

    /**
     * Returns "{}" when the class or getUser is missing and also when getUser returns null or
     * throws, since call then yields null and userToJson maps null to "{}".
     */
    static String getUser() {
        final Class<?> login = HykbReflect.findClass(CLASS);
        if (login == null) return "{}";
        final Method method = HykbReflect.findMethod(login, "getUser");
        if (method == null) return "{}";
        return userToJson(HykbReflect.call(method));
    }

    static boolean isInitOk() {
        final Class<?> login = HykbReflect.findClass(CLASS);
        if (login == null) return false;
        final Method method = HykbReflect.findMethod(login, "isInitOk");
        if (method == null) return false;
        final Object value = HykbReflect.call(method);
        // Anything other than a Boolean true, including the null a failed call returns, counts as
        // not initialised.
        return value instanceof Boolean && ((Boolean) value).booleanValue();
    }

    /**
     * The proxy serves this one request; on success the payload carries age_stage read from
     * getAgeStage() or a public ageStage field, or 0 when neither yields a Number.
     */
    static boolean loadUserExtInfo(final long target) {
        final Class<?> login = HykbReflect.findClass(CLASS);
        final Class<?> listener = HykbReflect.findClass(EXT_LISTENER);
        if (login == null || listener == null) return false;
        final Object proxy = HykbReflect.newProxy(listener, new InvocationHandler() {
            @Override
            public Object invoke(Object p, Method method, Object[] args) {
                String name = method.getName();
                if ("onSucceed".equals(name)) {
                    HykbCallbacks.featureEvent("login", "ext_info", 0, "",
                            HykbJson.object(HykbJson.num("age_stage", HykbReflect.intValue(firstArg(args), "getAgeStage", "ageStage"))), target);
                } else if ("onFailed".equals(name)) {
                    HykbCallbacks.featureEvent("login", "ext_info", HykbReflect.argInt(args, 0), readMessage(args), "{}", target);
                }
                return null;
            }
        });
        if (proxy == null) return false;
        final Method method = HykbReflect.findMethod(login, "loadUserExtInfo", listener);
        if (method == null) return false;
        HykbReflect.call(method, proxy);
        return true;
    }

    static void releaseSdk() {
        final Class<?> login = HykbReflect.findClass(CLASS);
        if (login == null) return;
        // Nothing is reported: a missing releaseSDK is logged by findMethod and then ignored by
        // call.
        HykbReflect.call(HykbReflect.findMethod(login, "releaseSDK"));
    }

    /**
     * Each value tries the getter first and then the public field, and missing values become "",
     * so all four keys are present; a getUserId() returning a Long 42 gives user_id "42".
     */
    static String userToJson(final Object user) {
        if (user == null) return "{}";
        final String userId = HykbReflect.stringValue(user, "getUserId", "userId");
        final String nick = HykbReflect.stringValue(user, "getNick", "nick");
        final String type = HykbReflect.stringValue(user, "getType", "type");
        final String accessToken = HykbReflect.stringValue(user, "getAccessToken", "accessToken");
        return HykbJson.object(
                HykbJson.str("user_id", userId),
                HykbJson.str("nick", nick),
                HykbJson.str("type", type),
                HykbJson.str("access_token", accessToken)
        );
    }

    static Object firstArg(final Object[] args) {
        // Missing or empty argument arrays give null, which userToJson turns into "{}".
        return args == null || args.length == 0 ? null : args[0];
    }

    // Uses the first String argument of a callback as its message.
    static String readMessage(final Object[] args) {
        // Non-String arguments such as the numeric code are skipped, so (7, "denied") yields
        // "denied"; no String argument yields "".
        if (args == null) return "";
        for (final Object arg : args) {
            if (arg instanceof String) return (String) arg;
        }
        return "";
    }
}
