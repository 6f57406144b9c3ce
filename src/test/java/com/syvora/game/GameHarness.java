package com.syvora.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.torlenix.godot.DirichletAdsPlugin;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does and lets its threads run, as the engine's main loop would. */
public final class GameHarness {
	private GameHarness() {}

	public static GodotApp launch() {
		return Robolectric.buildActivity(GodotApp.class).setup().get();
	}

	public static DirichletAdsPlugin plugin(GodotApp app) {
		return (DirichletAdsPlugin) app.getGodot().getPlugin("DirichletAds");
	}

	/** Runs what the runtime thread and the main looper have queued until both are idle. */
	public static void settle() {
		for (int i = 0; i < 4; i++) {
			CountDownLatch done = new CountDownLatch(1);
			DirichletRuntime.getInstance().post(done::countDown);
			try {
				done.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/** The signals the plugin passed on to scripts, as "name [args]". */
	public static List<String> signals() {
		return logs("GodotPlugin").stream()
				.filter(msg -> msg.startsWith("DirichletAds signal "))
				.map(msg -> msg.substring("DirichletAds signal ".length()))
				.collect(Collectors.toList());
	}
}
