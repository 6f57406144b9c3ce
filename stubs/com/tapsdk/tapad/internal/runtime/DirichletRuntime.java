// Stand-in for the ad SDK's core engine, which runs its compiled mediation module (it cannot be had here):
// posted tasks run in order on one runtime thread, and the module "core" answers through the
// callbacks registered by name.
package com.tapsdk.tapad.internal.runtime;

import android.util.Log;

import com.tapsdk.tapad.internal.selfrender.RenderCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class DirichletRuntime {
    private static final String TAG = "DirichletRuntime";
    private static DirichletRuntime instance;

    public final HostAPIImpl hostApi = new HostAPIImpl();
    private final Map<String, RuntimeCallback> callbacks = new ConcurrentHashMap<>();
    private final WasmModule core = new WasmModule(this, "core");
    private volatile Thread thread;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        thread = new Thread(r, "DirichletRuntime");
        thread.setDaemon(true);
        return thread;
    });

    private DirichletRuntime() {}

    public static synchronized DirichletRuntime getInstance() {
        if (instance == null) instance = new DirichletRuntime();
        return instance;
    }

    public boolean isReady() {
        return !executor.isShutdown();
    }

    public boolean isOnRuntimeThread() {
        return Thread.currentThread() == thread;
    }

    public boolean post(Runnable task) {
        try {
            executor.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    public WasmModule getModule(String name) {
        return core.name.equals(name) ? core : null;
    }

    public void registerCallback(String name, RuntimeCallback callback) {
        callbacks.put(name, callback);
    }

    public void registerInstance(int instanceId, WasmModule module, Object plugin, RenderCallback callback) {
        Log.i(TAG, "instance " + instanceId + " of " + module.name + " registered");
    }

    void deliver(String name, String json) {
        RuntimeCallback callback = callbacks.get(name);
        if (callback != null) callback.onRuntimeMessage(name, json);
    }
}
