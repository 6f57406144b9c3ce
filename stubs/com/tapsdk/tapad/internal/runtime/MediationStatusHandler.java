// Stand-in for the ad SDK's core engine, which runs its compiled mediation module (it cannot be had here):
// the core's mediation status events are logged.
package com.tapsdk.tapad.internal.runtime;

import android.util.Log;

import org.json.JSONObject;

public final class MediationStatusHandler {
    private MediationStatusHandler() {}

    public static void handle(JSONObject status) {
        Log.i("MediationStatusHandler", "status " + status);
    }
}
