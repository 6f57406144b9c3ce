/*
 * Drives a notice-board SDK by reflection in the same pattern as the login module: init, openPanel
 * and loadUnreadStatus each resolve the SDK class and a listener interface by name, wrap an
 * InvocationHandler in a proxy, and pass it with the host activity to a static SDK method.
 * Callbacks become HykbCallbacks.featureEvent calls in the "notice" group with target passed
 * through, and failure text comes from HykbLoginModule.readMessage. Unlike login, init is found by
 * its exact signature (Activity, String, int, listener), so an Integer parameter or another method
 * name is not matched.
 */
package com.torrera.godot;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class HykbNoticeModule {
    private static final String TAG = "HykbLogin";
    private static final String CLASS = "com.m3839.sdk.billboard.HykbBillboard";
    private static final String INIT_LISTENER = "com.m3839.sdk.billboard.listener.BillBoardInitListener";
    private static final String PANEL_LISTENER = "com.m3839.sdk.billboard.listener.BillBoardPanelListener";
    private static final String UNREAD_LISTENER = "com.m3839.sdk.billboard.listener.BillBoardUnreadListener";

    private HykbNoticeModule() {}

    static boolean available() {
        return HykbReflect.findClass(CLASS) != null;
    }

    /**
     * Success is reported as code 0 with an empty message; failure takes the first numeric
     * argument as its code.
     */
    static boolean init(final String appId, final int orientation, final long target) {
        final Class<?> notice = HykbReflect.findClass(CLASS);
        final Class<?> listenerType = HykbReflect.findClass(INIT_LISTENER);
        if (notice == null || listenerType == null) return false;
        final Method init = HykbReflect.findMethod(notice, "init", Activity.class, String.class, int.class, listenerType);
        if (init == null) {
            Log.w(TAG, "HykbBillboard init method not found");
            return false;
        }
        final Object listener = HykbReflect.newProxy(listenerType, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if ("onSucceed".equals(name)) {
                    HykbCallbacks.featureEvent("notice", "init", 0, "", "{}", target);
                } else if ("onFailed".equals(name)) {
                    HykbCallbacks.featureEvent("notice", "init", HykbReflect.argInt(args, 0), HykbLoginModule.readMessage(args), "{}", target);
                }
                return null;
            }
        });
        if (listener == null) return false;
        final Activity activity = HykbContext.getActivity();
        if (activity == null) {
            Log.w(TAG, "host activity unavailable, cannot init notice sdk");
            return false;
        }
        // True only means init was issued without throwing; the SDK's verdict arrives later
        // through the listener.
        return HykbReflect.callSucceeded(init, activity, appId, orientation, listener);
    }

    /**
     * A new listener is built for each panel opening; closing reports "closed" and an error
     * reports "failed".
     */
    static boolean openPanel(final long target) {
        final Class<?> notice = HykbReflect.findClass(CLASS);
        final Class<?> listenerType = HykbReflect.findClass(PANEL_LISTENER);
        if (notice == null || listenerType == null) return false;
        final Object listener = HykbReflect.newProxy(listenerType, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if ("onPanelClose".equals(name)) {
                    HykbCallbacks.featureEvent("notice", "closed", 0, "", "{}", target);
                } else if ("onFailed".equals(name)) {
                    HykbCallbacks.featureEvent("notice", "failed", HykbReflect.argInt(args, 0), HykbLoginModule.readMessage(args), "{}", target);
                }
                return null;
            }
        });
        if (listener == null) return false;
        final Method method = HykbReflect.findMethod(notice, "openBillBoardPanel", Activity.class, listenerType);
        if (method == null) return false;
        // The activity is checked after the method lookup; if either is missing the SDK is not
        // called and false is returned.
        final Activity activity = HykbContext.getActivity();
        if (activity == null) return false;
        HykbReflect.call(method, activity, listener);
        // Stays true even when the invocation threw, because call only logs the failure.
        return true;
    }

    /**
     * The unread state is delivered later as a "notice"/"unread" event; the return value only
     * tells whether the request was issued.
     */
    static boolean loadUnreadStatus(final long target) {
        final Class<?> notice = HykbReflect.findClass(CLASS);
        final Class<?> listenerType = HykbReflect.findClass(UNREAD_LISTENER);
        if (notice == null || listenerType == null) return false;
        final Object listener = HykbReflect.newProxy(listenerType, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if ("onResult".equals(name)) {
                    // Only a Boolean true first argument counts as unread; a missing, null or
                    // non-Boolean argument sends {"unread": false}.
                    boolean hasUnread = args != null && args.length > 0 && args[0] instanceof Boolean && ((Boolean) args[0]).booleanValue();
                    HykbCallbacks.featureEvent("notice", "unread", 0, "", HykbJson.object(HykbJson.bool("unread", hasUnread)), target);
                } else if ("onFailed".equals(name)) {
                    // This failure uses the same "failed" event name as openPanel, so receivers
                    // cannot tell the two requests apart by name.
                    HykbCallbacks.featureEvent("notice", "failed", HykbReflect.argInt(args, 0), HykbLoginModule.readMessage(args), "{}", target);
                }
                return null;
            }
        });
        if (listener == null) return false;
        final Method method = HykbReflect.findMethod(notice, "loadBillBoardStatus", Activity.class, listenerType);
        if (method == null) return false;
        final Activity activity = HykbContext.getActivity();
        if (activity == null) return false;
        HykbReflect.call(method, activity, listener);
        return true;
    }
}
