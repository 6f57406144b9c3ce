/*
 * Collects device facts for the core as JSON and plain values: build strings, package name and
 * boot time, data-partition and memory sizes, a tablet check, and identifiers that are read only
 * when an allowed flag is true. All methods are static and keep no state. Most string values go
 * through orDefault with "" as the fallback, so null and empty both arrive as "". A refused
 * identifier and an absent one both come back as "", so a caller cannot tell them apart.
 */
package com.tapsdk.tapad.internal.runtime;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;

import com.tapsdk.tapad.internal.oaid.OaidHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the device facts for the core; identifiers that are not allowed are sent empty. */
final class DeviceFacts {
    private DeviceFacts() {}

    /**
     * A new JSONObject is built on each call. put returns the same object, so the chain yields the
     * filled object. api_level is stored as a number and boot_mark as a string.
     */
    static JSONObject identityFacts(Context context) throws JSONException {
        return new JSONObject()
                .put("os_version", orDefault(Build.VERSION.RELEASE, ""))
                .put("api_level", Build.VERSION.SDK_INT)
                .put("brand", orDefault(Build.BRAND, ""))
                .put("model", orDefault(Build.MODEL, ""))
                .put("manufacturer", orDefault(Build.MANUFACTURER, ""))
                .put("package_name", context.getPackageName())
                // The wall-clock time of the last boot, in seconds.
                .put("boot_mark", String.valueOf((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000));
    }

    /** Available and total bytes of the data partition. */
    static long[] systemSizes() {
        // getAvailableBytes counts only the space open to apps, so it can be lower than the
        // partition's free space.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Index 0 is available and index 1 is total, which is the reverse of the order memoryInfo
        // uses.
        return new long[] {stat.getAvailableBytes(), stat.getTotalBytes()};
    }

    /** Total and available memory in bytes. */
    static long[] memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Index 0 is total and index 1 is available.
        return new long[] {info.totalMem, info.availMem};
    }

    /**
     * Masks out the size bits of screenLayout. The size constants rise from small to xlarge, so
     * large and xlarge pass, while normal, small and undefined fail.
     */
    static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A string of only spaces is neither null nor empty, so it is kept as it is.
     */
    static String orDefault(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    static String androidId(Context context, boolean allowed) {
        // When not allowed, the settings provider is not queried at all.
        return allowed ? orDefault(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "") : "";
    }

    static String serial(Context context, boolean allowed) {
        if (!allowed) return "";
        try {
            // getSerial throws SecurityException when the app lacks the permission it needs; that
            // case returns "", the same as a refusal.
            return orDefault(Build.getSerial(), "");
        } catch (SecurityException denied) {
            return "";
        }
    }

    static String oaid() {
        // Unlike the other getters, this value is returned as the helper gives it, without
        // orDefault.
        return OaidHelper.instance.getOaid();
    }

    static String oaidManufacturer() {
        // The same manufacturer string that identityFacts sends, "" when unset.
        return orDefault(Build.MANUFACTURER, "");
    }
}
