package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.group.DirichletAdConfig;

import org.json.JSONObject;

/**
 * Runs on the runtime thread: sends the initialize request to the core module. A missing module
 * or export, or a failing call, fails the request.
 */
final class MediationTask implements Runnable {
    static final String INITIALIZE_EXPORT = "mediation_control_initialize_v1";

    private final int token;
    private final DirichletRuntime core;
    private final long mediaId;
    private final String platformFacts;
    private final JSONObject sdkInfo;

    /** The config's fields already stand in the platform facts. */
    MediationTask(int token, DirichletRuntime core, long mediaId, DirichletAdConfig config,
            String platformFacts, JSONObject sdkInfo) {
        this.token = token;
        this.core = core;
        this.mediaId = mediaId;
        this.platformFacts = platformFacts;
        this.sdkInfo = sdkInfo;
    }

    @Override
    public void run() {
        WasmModule module = core.getModule("core");
        if (module == null || !module.hasExport(INITIALIZE_EXPORT)) {
            MediationControl.failRequest(token, -9663, "core_export_unavailable", null);
            return;
        }
        try {
            module.callExport(INITIALIZE_EXPORT, token, mediaId, platformFacts, sdkInfo.toString());
        } catch (Throwable error) {
            MediationControl.failRequest(token, -9663, "core_initialize_failed", error);
        }
    }
}
