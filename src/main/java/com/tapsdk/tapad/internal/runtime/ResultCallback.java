package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

/** Receives the one outcome of a control request. */
public interface ResultCallback {
    void onReady(JSONObject result);

    void onFailure(int code, String reason, JSONObject result);

    void onError(int code, String reason);
}
