// Stand-in for the ad SDK (an ad service that cannot be had here):
// runs a task on the core runtime's thread and logs what it throws.
package com.tapsdk.tapad.internal;

import android.util.Log;

public final class CoreTaskWrapper implements Runnable {
    private final Runnable task;

    public CoreTaskWrapper(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable t) {
            Log.e("CoreTaskWrapper", "core task failed", t);
        }
    }
}
