package com.tapsdk.tapad.internal.runtime;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A control request waiting for its result. The timeout is taken from callbackTimeoutMs when the
 * request starts, and startedAtMs is on the nanoTime millisecond clock of emitRequestEvent.
 */
public final class PendingRequest {
    public final int kind;
    public final ResultCallback callback;
    public final long timeoutMs = MediationControl.callbackTimeoutMs;
    public final long startedAtMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    public volatile ScheduledFuture<?> watchdog;

    public PendingRequest(int kind, ResultCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }
}
