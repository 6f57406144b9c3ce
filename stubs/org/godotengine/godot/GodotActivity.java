// Stand-in for the Godot engine's GodotActivity: creates the Godot instance and loads the
// manifest's plugins; the engine's renderer and scripts are not part of it.
package org.godotengine.godot;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public abstract class GodotActivity extends Activity {
	private Godot godot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		godot = new Godot(this);
		try {
			godot.loadPlugins();
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Godot getGodot() {
		return godot;
	}
}
