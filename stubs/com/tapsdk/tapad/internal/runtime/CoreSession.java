// Stand-in for the ad SDK's core engine, which runs its compiled mediation module (it cannot be had here):
// one instance of a module, live until closed. This core sends no messages to its callback.
package com.tapsdk.tapad.internal.runtime;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.tapsdk.tapad.internal.selfrender.RenderCallback;

public final class CoreSession {
    private static final AtomicInteger ids = new AtomicInteger(1);
    private static final Map<Integer, CoreSession> live = new ConcurrentHashMap<>();

    public final int instanceId = ids.getAndIncrement();
    public final WasmModule module;
    public boolean closed;

    private CoreSession(WasmModule module) {
        this.module = module;
    }

    public static WeakReference<CoreSession> create(WasmModule module, RenderCallback callback) {
        CoreSession session = new CoreSession(module);
        live.put(session.instanceId, session);
        return new WeakReference<>(session);
    }

    public synchronized void close() {
        closed = true;
        live.remove(instanceId);
    }
}
