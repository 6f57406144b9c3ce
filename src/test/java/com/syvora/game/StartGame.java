/*
 * Sends Robolectric's log to standard output, launches the app, starts the ads plugin and the
 * bridge login, and settles before printing the signals and the lines logged under the GodotLib
 * tag. It asserts nothing; the printed trace is its result.
 */
package com.syvora.game;

import com.torrera.godot.HykbBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start command: launches the app and makes a game script's first calls. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		GodotApp app = GameHarness.launch();
		System.out.println("GodotApp started; plugin DirichletAds loaded: " + (GameHarness.plugin(app) != null));
		GameHarness.plugin(app).initSdk(1010, "demo", "key", true);
		// The bridge gets the activity before initLogin is called.
		HykbBridge.setActivity(app);
		HykbBridge.initLogin("g1", 0, true, 1);
		// One settle after both init calls lets their queued work finish before the logs are read.
		GameHarness.settle();
		System.out.println("signals: " + GameHarness.signals());
		System.out.println("callbacks: " + GameHarness.logs("GodotLib"));
	}
}
