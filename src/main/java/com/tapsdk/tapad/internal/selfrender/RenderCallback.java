package com.tapsdk.tapad.internal.selfrender;

/** Receives the messages the core sends for one presented ad. */
public interface RenderCallback {
    void onMessage(String method, String payload);
}
