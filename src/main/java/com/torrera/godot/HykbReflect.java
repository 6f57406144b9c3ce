/*
 * Reflection helpers shared by the SDK modules: each lookup or invocation catches Throwable, logs
 * a warning under TAG where it logs at all, and returns null, false, 0 or "" instead of throwing,
 * so callers can chain steps and test one result. findClass, findMethod and findInitMethod resolve
 * SDK entry points, call and callSucceeded invoke them as static methods with a null receiver, and
 * newProxy implements listener interfaces. readMember, with intValue, stringValue and argInt,
 * pulls values out of SDK objects and callback arguments.
 */
package com.torrera.godot;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class HykbReflect {
    private static final String TAG = "HykbLogin";

    private HykbReflect() {}

    static Class<?> findClass(final String name) {
        try {
            // Catching Throwable covers ClassNotFoundException as well as linkage errors thrown
            // while the class initialises.
            return Class.forName(name);
        } catch (final Throwable e) {
            Log.w(TAG, "class not found: " + name);
            return null;
        }
    }

    static Method findMethod(final Class<?> owner, final String name, final Class<?>... parameterTypes) {
        if (owner == null) return null;
        try {
            // getMethod sees only public methods, inherited ones included, and parameter types
            // must match exactly, so int and Integer are different signatures.
            return owner.getMethod(name, parameterTypes);
        } catch (final Throwable e) {
            Log.w(TAG, "method not found: " + owner.getName() + "#" + name);
            return null;
        }
    }

    static Method findMethodByName(final Class<?> owner, final String name, final int parameterCount) {
        if (owner == null) return null;
        for (final Method method : owner.getMethods()) {
            // When several overloads share the count, the first in getMethods() order is returned,
            // and that order is unspecified.
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) return method;
        }
        return null;
    }

    // Finds a static init(Activity, String, int, <listener interface>) under any of the given names.
    static Method findInitMethod(final Class<?> owner, final String... names) {
        if (owner == null) return null;
        // Names are tried in the order given, so "init" wins over "initSdk" when both exist;
        // params[0] may be any Activity subclass.
        for (final String name : names) {
            for (final Method method : owner.getMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != 4) continue;
                final Class<?>[] params = method.getParameterTypes();
                if (Activity.class.isAssignableFrom(params[0])
                        && params[1] == String.class
                        && (params[2] == int.class || params[2] == Integer.class)
                        && params[3].isInterface()) {
                    return method;
                }
            }
        }
        return null;
    }

    static Object call(final Method method, final Object... args) {
        if (method == null) return null;
        try {
            // The null receiver works only for static methods, and a null result cannot be told
            // apart from a failure.
            return method.invoke(null, args);
        } catch (final Throwable e) {
            Log.w(TAG, "call failed: " + method.getName() + " " + e);
            return null;
        }
    }

    // Like call, for a static method whose result is not needed: false when it is missing or throws.
    static boolean callSucceeded(final Method method, final Object... args) {
        if (method == null) return false;
        try {
            method.invoke(null, args);
            return true;
        } catch (final Throwable e) {
            Log.w(TAG, "call failed: " + method.getName() + " " + e);
            return false;
        }
    }

    /**
     * getConstructor sees only public constructors whose parameter types match exactly.
     */
    static Object construct(final Class<?> owner, final Class<?>[] parameterTypes, final Object... args) {
        if (owner == null) return null;
        try {
            return owner.getConstructor(parameterTypes).newInstance(args);
        } catch (final Throwable e) {
            Log.w(TAG, "construct failed: " + owner.getName() + " " + e);
            return null;
        }
    }

    static Object callInstance(final Object target, final String name, final Object... args) {
        if (target == null) return null;
        try {
            // Parameter types are derived from the runtime arguments: Integer maps to int, String
            // to String, null to Object, anything else to its exact class; so callInstance(obj,
            // "setLevel", 3) looks for setLevel(int), and a method declared with long or a
            // supertype parameter is not found.
            final Class<?>[] parameterTypes = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                final Object value = args[i];
                parameterTypes[i] = value instanceof Integer ? int.class
                        : value instanceof String ? String.class
                        : value == null ? Object.class
                        : value.getClass();
            }
            return target.getClass().getMethod(name, parameterTypes).invoke(target, args);
        } catch (final Throwable e) {
            Log.w(TAG, "callInstance failed: " + name + " " + e);
            return null;
        }
    }

    static Object newProxy(final Class<?> listenerType, final InvocationHandler handler) {
        // Returns null for classes, since Proxy can only implement interfaces.
        if (listenerType == null || !listenerType.isInterface()) return null;
        try {
            return Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] { listenerType }, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Object's hashCode and equals answer for the proxy itself, since their int and
                    // boolean results cannot come back as the handler's null.
                    if (method.getDeclaringClass() == Object.class && "hashCode".equals(method.getName())) return System.identityHashCode(proxy);
                    if (method.getDeclaringClass() == Object.class && "equals".equals(method.getName())) return proxy == args[0];
                    return handler.invoke(proxy, method, args);
                }
            });
        } catch (final Throwable e) {
            Log.w(TAG, "proxy failed: " + listenerType.getName() + " " + e);
            return null;
        }
    }

    static int intValue(final Object obj, final String... names) {
        final Object value = readMember(obj, names);
        // Non-Number values and missing members give 0; a Long is narrowed by intValue, so
        // 5000000000L becomes 705032704.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    static int argInt(final Object[] args, final int index) {
        // A null array, an index out of range or a non-Number value gives 0, which matches the
        // success code 0 used in callbacks.
        if (args == null || index < 0 || index >= args.length) return 0;
        final Object value = args[index];
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    static String stringValue(final Object obj, final String... names) {
        final Object value = readMember(obj, names);
        // String.valueOf lets non-String values render, so a Long 42 becomes "42", while a missing
        // value becomes "".
        return value == null ? "" : String.valueOf(value);
    }

    // Tries the names as no-arg getters first, then as public fields; returns the first non-null value.
    static Object readMember(final Object obj, final String... names) {
        if (obj == null) return null;
        for (final String name : names) {
            try {
                // getMethod(name) with no types finds only public no-argument methods; a getter
                // returning null falls through to the next name and then to the fields, so
                // getNick() returning null with a public nick of "A" yields "A".
                final Object value = obj.getClass().getMethod(name).invoke(obj);
                if (value != null) return value;
            } catch (final Throwable ignored) {
            }
        }
        for (final String name : names) {
            try {
                final Object value = obj.getClass().getField(name).get(obj);
                if (value != null) return value;
            } catch (final Throwable ignored) {
            }
        }
        return null;
    }
}
