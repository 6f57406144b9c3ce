/*
 * Launches the app through the harness and checks two things: the engine holds a plugin named
 * DirichletAds of the plugin's class, and after onCreate the main theme is the activity's theme.
 */
package com.syvora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.torlenix.godot.DirichletAdsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GodotAppTest {
	@Test
	public void launchLoadsTheAdsPluginAndSwitchesToTheMainTheme() {
		GodotApp app = GameHarness.launch();
		assertTrue(app.getGodot().getPlugin("DirichletAds") instanceof DirichletAdsPlugin);
		assertEquals(R.style.GodotAppMainTheme, app.getThemeResId());
	}
}
