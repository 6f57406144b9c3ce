// Stand-in for the Godot engine's native GodotLib: a deferred script call is logged with its
// target, method and arguments instead of reaching a script.
package org.godotengine.godot;

import android.util.Log;

import java.util.Arrays;

public final class GodotLib {
	private GodotLib() {}

	public static void calldeferred(long id, String method, Object[] params) {
		Log.i("GodotLib", id + " " + method + " " + Arrays.toString(params));
	}
}
