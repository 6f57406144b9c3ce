// Stand-in for the ad SDK's core engine, which runs its compiled mediation module (it cannot be had here):
// the host calls the core makes; it keeps the ad surfaces registered for each instance.
package com.tapsdk.tapad.internal.runtime;

import android.app.Activity;
import android.util.Log;

public final class HostAPIImpl {
    public void registerAdSurface(int instanceId, WasmModule module, Object plugin, Object listener, Activity activity) {
        Log.i("HostAPIImpl", "surface of instance " + instanceId + " on " + activity);
    }
}
