// Stand-in for the ad SDK (an ad service that cannot be had here):
// an ad's ids and the report fields built from them; the activity it shows on is not reported.
package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import java.util.HashMap;

public final class AdReportHelper {
    public final long spaceId;
    public final String requestId;
    public final String trackId;

    public AdReportHelper(long spaceId, String requestId, String trackId) {
        this.spaceId = spaceId;
        this.requestId = requestId;
        this.trackId = trackId;
    }

    public static void attachActivity(AdCallbackHost host, Activity activity) {
    }

    public static HashMap<String, Object> buildEventParams(AdCallbackHost host, int code, String message, String key, Object value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("space_id", host.reportHelper.spaceId);
        params.put("request_id", host.reportHelper.requestId);
        params.put("track_id", host.reportHelper.trackId);
        params.put("code", code);
        params.put("message", message);
        if (key != null) params.put(key, value);
        return params;
    }

    public static HashMap<String, Object> buildDownloadParams(AdCallbackHost host, long appSize, long totalBytes,
            long currentBytes, String appName, String fileName, int argument, String message) {
        HashMap<String, Object> params = buildEventParams(host, argument, message, "app_name", appName);
        params.put("app_size", appSize);
        params.put("total_bytes", totalBytes);
        params.put("current_bytes", currentBytes);
        params.put("file_name", fileName);
        return params;
    }
}
