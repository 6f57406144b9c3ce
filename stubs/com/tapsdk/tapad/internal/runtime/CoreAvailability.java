// Stand-in for the ad SDK's core engine, which runs its compiled mediation module (it cannot be had here):
// the core runs wherever this project runs.
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

public final class CoreAvailability {
    private static final CoreAvailability INSTANCE = new CoreAvailability();

    public static CoreAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isAvailable(Context context) {
        return context != null;
    }
}
