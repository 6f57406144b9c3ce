// Stand-in for the ad SDK (an ad service that cannot be had here):
// its diagnostics events are logged.
package com.tapsdk.tapad.internal.observability;

import android.util.Log;

public final class SdkDiagnostics {
    public enum Event {
        RUNTIME_START, RUNTIME_READY, RUNTIME_FAILURE,
        CONFIG_START, CONFIG_SUCCESS, CONFIG_FAILURE, CONFIG_TIMEOUT, CONFIG_LATE_RESULT
    }

    private SdkDiagnostics() {}

    public static void emit(Event event, long id, int attempt, long elapsedMs, long timeoutMs, int errorCode) {
        Log.d("SdkDiagnostics", event + " id " + id + " attempt " + attempt + " elapsed " + elapsedMs
                + " timeout " + timeoutMs + " error " + errorCode);
    }
}
