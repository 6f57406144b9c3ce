/*
 * Keeps process-wide media settings in insertion order and hands out JSON snapshots. Both methods
 * lock the class, so a snapshot never sees a put halfway done. A repeated key replaces its value
 * but keeps its first position.
 */
package com.tapsdk.tapad.internal.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** The media's global settings, sent with the platform facts. */
public final class MediaGlobalSettings {
    private static final Map<String, String> settings = new LinkedHashMap<>();

    private MediaGlobalSettings() {}

    public static synchronized void put(String key, String value) {
        settings.put(key, value);
    }

    public static synchronized JSONObject snapshot() {
        return new JSONObject(settings);
    }
}
