// Stand-in for the Godot engine's Godot instance: it holds the host activity and the loaded
// plugins, which scripts reach by name as the engine's singletons.
package org.godotengine.godot;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import org.godotengine.godot.plugin.GodotPlugin;

public class Godot {
	private static final String TAG = "Godot";
	private static final String PLUGIN_PREFIX = "org.godotengine.plugin.v2.";

	private final Activity activity;
	private final Map<String, GodotPlugin> plugins = new LinkedHashMap<>();

	public Godot(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public GodotPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	/** Loads each plugin that the manifest's v2 meta-data names, with its (Godot) constructor. */
	void loadPlugins() throws PackageManager.NameNotFoundException {
		ApplicationInfo info = activity.getPackageManager()
				.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		Bundle metaData = info.metaData != null ? info.metaData : new Bundle();
		for (String key : metaData.keySet()) {
			if (!key.startsWith(PLUGIN_PREFIX)) continue;
			try {
				GodotPlugin plugin = (GodotPlugin) Class.forName(metaData.getString(key))
						.getConstructor(Godot.class).newInstance(this);
				plugins.put(plugin.getPluginName(), plugin);
				Log.i(TAG, "loaded plugin " + plugin.getPluginName());
			} catch (ReflectiveOperationException | ClassCastException e) {
				Log.e(TAG, "cannot load plugin " + key, e);
			}
		}
	}
}
