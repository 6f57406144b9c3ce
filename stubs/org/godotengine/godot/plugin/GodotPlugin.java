// Stand-in for the Godot engine's GodotPlugin: emitSignal checks a signal against the registered
// ones as the engine does, drops a mismatch with a warning and logs what it passes on.
package org.godotengine.godot.plugin;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.godotengine.godot.Godot;

public abstract class GodotPlugin {
	private static final String TAG = "GodotPlugin";

	private final Godot godot;

	public GodotPlugin(Godot godot) {
		this.godot = godot;
	}

	public abstract String getPluginName();

	public Set<SignalInfo> getPluginSignals() {
		return Collections.emptySet();
	}

	protected Godot getGodot() {
		return godot;
	}

	public Activity getActivity() {
		return godot.getActivity();
	}

	protected void emitSignal(String signalName, Object... signalArgs) {
		for (SignalInfo signal : getPluginSignals()) {
			if (!signal.getName().equals(signalName)) continue;
			Class<?>[] types = signal.getParamTypes();
			boolean matches = types.length == signalArgs.length;
			for (int i = 0; matches && i < types.length; i++) {
				matches = types[i].isInstance(signalArgs[i]);
			}
			if (matches) {
				Log.i(TAG, getPluginName() + " signal " + signalName + " " + Arrays.toString(signalArgs));
			} else {
				Log.w(TAG, "signal " + signalName + " dropped: arguments do not match " + Arrays.toString(types));
			}
			return;
		}
		Log.w(TAG, "signal " + signalName + " dropped: not registered");
	}
}
