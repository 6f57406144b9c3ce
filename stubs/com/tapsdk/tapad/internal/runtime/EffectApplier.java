// Stand-in for the ad SDK's core engine, which runs its compiled mediation module (it cannot be had here):
// the effects the core sends back are logged.
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class EffectApplier {
    private EffectApplier() {}

    public static void apply(Context context, JSONObject effects) {
        if (effects != null) Log.i("EffectApplier", "effects " + effects);
    }
}
