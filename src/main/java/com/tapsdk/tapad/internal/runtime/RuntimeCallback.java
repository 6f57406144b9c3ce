package com.tapsdk.tapad.internal.runtime;

/** Receives the messages the core sends under a registered callback name. */
public interface RuntimeCallback {
    void onRuntimeMessage(String type, String json);
}
