// Stand-in for the ad SDK's core engine, which runs its compiled mediation module (it cannot be had here):
// the module "core" exports the mediation control calls only, not the presenters' ad_* calls,
// and logs what each call receives.
package com.tapsdk.tapad.internal.runtime;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WasmModule {
    private static final List<String> EXPORTS =
            Arrays.asList(MediationTask.INITIALIZE_EXPORT, "mediation_control_report_v1");

    private final DirichletRuntime runtime;
    final String name;

    WasmModule(DirichletRuntime runtime, String name) {
        this.runtime = runtime;
        this.name = name;
    }

    public boolean hasExport(String export) {
        return EXPORTS.contains(export);
    }

    /** Returns 1 when the call is taken, -1 for an export the module does not have. */
    public int callExport(String export, Object... args) throws JSONException {
        Log.i("WasmModule", name + "." + export + " " + Arrays.toString(args));
        if (!hasExport(export)) return -1;
        if (MediationTask.INITIALIZE_EXPORT.equals(export)) {
            runtime.deliver("onMediationRuntimeResult", new JSONObject()
                    .put("request_token", args[0])
                    .put("schema_version", 1)
                    .put("owner", "shared_rust")
                    .put("outcome", "ready")
                    .put("adapter_commands", new JSONArray())
                    .toString());
        }
        return 1;
    }

    public void callExportAsync(String export, IntConsumer done, Object[] args) {
        runtime.post(() -> {
            int rc;
            try {
                rc = callExport(export, args);
            } catch (JSONException e) {
                rc = -1;
            }
            done.accept(rc);
        });
    }
}
