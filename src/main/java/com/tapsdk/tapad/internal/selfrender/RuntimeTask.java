/*
 * Looks up the module registered as "core" when the task runs. If it is found, the task starts the
 * splash presenter's core with the runtime and module. If it is missing, the task asks the
 * presenter for its fallback splash and gives the reason. Each run makes exactly one of these two
 * calls.
 */
package com.tapsdk.tapad.internal.selfrender;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/** Runs on the runtime thread and hands the core module to the splash presenter. */
final class RuntimeTask implements Runnable {
    private final SplashPresenter presenter;
    private final DirichletRuntime runtime;

    RuntimeTask(SplashPresenter presenter, DirichletRuntime runtime) {
        this.presenter = presenter;
        this.runtime = runtime;
    }

    @Override
    public void run() {
        WasmModule module = runtime.getModule("core");
        if (module == null) {
            presenter.showFallback("Core module is unavailable");
            return;
        }
        presenter.startCore(runtime, module);
    }
}
