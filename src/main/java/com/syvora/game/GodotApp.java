package com.syvora.game;

import android.os.Bundle;

import org.godotengine.godot.GodotActivity;

/** The app's activity: the splash theme shows while it starts, then the main theme takes over. */
public class GodotApp extends GodotActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.GodotAppMainTheme);
		super.onCreate(savedInstanceState);
	}
}
