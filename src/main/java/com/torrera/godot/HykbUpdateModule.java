/*
 * Initialises the update SDK by reflection as the login module does: findInitMethod accepts only
 * an "init" shaped (Activity, String, int or Integer, interface), the proxy implements that fourth
 * parameter type, and the SDK's onSucceed and onFailed callbacks become "update"/"init" feature
 * events carrying target. The returned boolean only says whether init was issued without throwing.
 */
package com.torrera.godot;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class HykbUpdateModule {
    private static final String TAG = "HykbLogin";
    private static final String CLASS = "com.m3839.sdk.auxs.HykbAuxSDK";

    private HykbUpdateModule() {}

    static boolean available() {
        return HykbReflect.findClass(CLASS) != null;
    }

    static boolean init(final String appId, final int orientation, final long target) {
        final Class<?> auxs = HykbReflect.findClass(CLASS);
        if (auxs == null) return false;
        // Only the name "init" is tried, unlike login, which also accepts "initSdk".
        final Method init = HykbReflect.findInitMethod(auxs, "init");
        if (init == null) {
            Log.w(TAG, "HykbAuxSDK init method not found");
            return false;
        }
        final Object listener = HykbReflect.newProxy(init.getParameterTypes()[3], new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if ("onSucceed".equals(name)) {
                    HykbCallbacks.featureEvent("update", "init", 0, "", "{}", target);
                } else if ("onFailed".equals(name)) {
                    // Failure carries the first numeric argument as code and the first String as
                    // message; other callback names are ignored.
                    HykbCallbacks.featureEvent("update", "init", HykbReflect.argInt(args, 0), HykbLoginModule.readMessage(args), "{}", target);
                }
                return null;
            }
        });
        if (listener == null) return false;
        final Activity activity = HykbContext.getActivity();
        if (activity == null) {
            Log.w(TAG, "host activity unavailable, cannot init update sdk");
            return false;
        }
        return HykbReflect.callSucceeded(init, activity, appId, orientation, listener);
    }
}
