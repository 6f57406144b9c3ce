/*
 * Holds one provider event in final fields and turns every field except the view into a JSON
 * string. The two factories fill only type, code and detail; they set the sizes and the argument
 * to zero, the names to "" and the view to null. withDetail turns a null detail into "", so events
 * built this way never carry a null detail.
 */
package com.tapsdk.tapad.internal.selfrender;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** An event a provider raises, sent to the core as a JSON payload; the view stays on this side. */
public final class ProviderEvent {
    public final int type;
    public final int code;
    public final long appSize;
    public final long totalBytes;
    public final long currentBytes;
    public final String appName;
    public final String fileName;
    public final String detail;
    public final int argument;
    public final View view;

    public ProviderEvent(int type, int code, long appSize, long totalBytes, long currentBytes,
            String appName, String fileName, String detail, int argument, View view) {
        this.type = type;
        this.code = code;
        this.appSize = appSize;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.appName = appName;
        this.fileName = fileName;
        this.detail = detail;
        this.argument = argument;
        this.view = view;
    }

    public static ProviderEvent of(int type, int code) {
        return withDetail(type, code, "");
    }

    public static ProviderEvent withDetail(int type, int code, String detail) {
        // For example, of(3, 7) gives type 3 and code 7, zero app_size, total_bytes, current_bytes
        // and argument, and an empty app_name, file_name and detail.
        return new ProviderEvent(type, code, 0L, 0L, 0L, "", "", detail != null ? detail : "", 0, null);
    }

    /**
     * The map lists the nine keys in a fixed order. The view is left out because it cannot be
     * serialized, and it stays available to the Java side through the field.
     */
    public String toPayload() {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("type", type);
        payload.put("code", code);
        payload.put("app_size", appSize);
        payload.put("total_bytes", totalBytes);
        payload.put("current_bytes", currentBytes);
        payload.put("app_name", appName);
        payload.put("file_name", fileName);
        payload.put("detail", detail);
        payload.put("argument", argument);
        return new JSONObject(payload).toString();
    }
}
