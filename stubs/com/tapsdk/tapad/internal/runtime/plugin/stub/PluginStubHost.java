// Stand-in for the ad SDK (an ad service that cannot be had here):
// hands out positive handles for the containers the core presents into.
package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.widget.FrameLayout;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PluginStubHost {
    private static final AtomicInteger handles = new AtomicInteger(1);
    private static final Map<Integer, FrameLayout> containers = new ConcurrentHashMap<>();

    private PluginStubHost() {}

    public static int register(FrameLayout container, int kind) {
        int handle = handles.getAndIncrement();
        containers.put(handle, container);
        return handle;
    }

    public static FrameLayout get(int handle) {
        return containers.get(handle);
    }

    public static void release(int handle) {
        containers.remove(handle);
    }
}
