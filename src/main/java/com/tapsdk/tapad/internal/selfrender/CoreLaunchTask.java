/*
 * Looks up the module registered as "core" when the task runs. If it is found, the task starts the
 * interstitial presenter with the runtime and that module. If it is missing, the task posts an
 * error to the presenter and does not start it. Each run makes exactly one of these two presenter
 * calls.
 */
package com.tapsdk.tapad.internal.selfrender;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/** Runs on the runtime thread and hands the core module to the interstitial presenter. */
final class CoreLaunchTask implements Runnable {
    private final InterstitialPresenter presenter;
    private final DirichletRuntime runtime;

    CoreLaunchTask(InterstitialPresenter presenter, DirichletRuntime runtime) {
        this.presenter = presenter;
        this.runtime = runtime;
    }

    @Override
    public void run() {
        WasmModule module = runtime.getModule("core");
        if (module == null) {
            presenter.postError("Core module is unavailable");
            return;
        }
        presenter.start(runtime, module);
    }
}
