/*
 * Runs the ads plugin inside a launched app under Robolectric, calling its methods the way a game
 * script would. Each test settles the runtime thread and the main looper, then checks four things:
 * the signals the plugin logged, the text logged under the WasmModule tag, the requests logged
 * under DirichletAdNative, and the views placed under the content root. The fallback shells are
 * worked by tapping TextViews by text prefix, so the tests depend on the shells' labels. Every
 * test launches a fresh app in launch, and its expected signal list starts from that test's own
 * init.
 */
package cn.torlenix.godot;

import static com.syvora.game.GameHarness.logs;
import static com.syvora.game.GameHarness.settle;
import static com.syvora.game.GameHarness.signals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvora.game.GameHarness;
import com.syvora.game.GodotApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DirichletAdsPluginTest {
	private GodotApp app;
	private DirichletAdsPlugin plugin;

	@Before
	public void launch() {
		app = GameHarness.launch();
		plugin = GameHarness.plugin(app);
	}

	/**
	 * Uses media id 1010 and settles, so the init signal is logged before the caller makes its
	 * assertions.
	 */
	private void init() {
		plugin.initSdk(1010, "demo", "key", true);
		settle();
	}

	/**
	 * The newest line logged under the WasmModule tag. The tests read it right after init to
	 * inspect the text sent to the core.
	 */
	private String lastCoreInitialize() {
		List<String> calls = logs("WasmModule");
		return calls.get(calls.size() - 1);
	}

	/** The views of type T under root, depth first. */
	private static <T extends View> List<T> find(View root, Class<T> type) {
		// Walks the tree depth first in pre-order and includes root itself when it matches.
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	private View content() {
		return app.findViewById(android.R.id.content);
	}

	/**
	 * Clicks the first shown TextView, in depth-first order, whose text starts with the given
	 * prefix, then settles. Buttons are TextViews, so they match too. When nothing matches, it
	 * throws AssertionError and the test fails.
	 */
	private void tap(String text) {
		for (TextView view : find(content(), TextView.class)) {
			if (view.getText().toString().startsWith(text) && view.isShown()) {
				view.performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	@Test
	public void initSdkReachesTheCoreWithThePrivacyOptions() {
		// The first two flags are expected to show in the core text as location true and phone
		// state false.
		plugin.setPrivacyOptions(true, false, true, false, true, false);
		init();
		assertEquals(Arrays.asList("init_success []"), signals());
		assertTrue(plugin.isInitialized());
		assertTrue(lastCoreInitialize().contains("\"is_can_use_location\":true"));
		assertTrue(lastCoreInitialize().contains("\"is_can_use_phone_state\":false"));

		// This second init runs after a successful one, which shows that bad input is still
		// reported while the plugin is already initialized.
		plugin.initSdk(0, "demo", "key", true);
		settle();
		assertEquals("init_failed [-9661, invalid_input]", signals().get(1));
	}

	@Test
	public void personalizedAdSettingReachesTheCore() {
		plugin.setPersonalizedAd(false);
		init();
		assertTrue(lastCoreInitialize().contains("\"media_global_settings\":{\"personal_ads_type\":\"0\"}"));
		plugin.setPersonalizedAd(true);
		init();
		assertTrue(lastCoreInitialize().contains("\"media_global_settings\":{\"personal_ads_type\":\"1\"}"));
	}

	@Test
	public void permissionsAskedAreThoseThePrivacyOptionsAllow() {
		// With the first two flags false, nothing is requested. With both true, the request asks
		// for coarse location, fine location and phone state, in that order.
		plugin.setPrivacyOptions(false, false, true, false, true, false);
		init();
		plugin.requestPermissionIfNecessary();
		assertNull(shadowOf(app).getLastRequestedPermission());

		plugin.setPrivacyOptions(true, true, true, false, true, false);
		// There is no new init before this request, so the options are read when the permissions
		// are requested.
		plugin.requestPermissionIfNecessary();
		assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE),
				Arrays.asList(shadowOf(app).getLastRequestedPermission().requestedPermissions));
	}

	@Test
	public void everyFormatReportsNotReadyBeforeInit() {
		// No settle runs before the assertion, so the not-initialized error is signalled at once,
		// one signal per format in call order, each with code -2.
		plugin.showRewardVideo(4001, "u1", "coins", 50, "");
		plugin.showInterstitial(2001);
		plugin.showBanner(5001, false, 10);
		plugin.showSplash(3001);
		String notReady = ", Dirichlet SDK not initialized. Call init_sdk first.]";
		assertEquals(Arrays.asList("reward_video_error [-2" + notReady, "interstitial_error [-2" + notReady,
				"banner_error [-2" + notReady, "splash_error [-2" + notReady), signals());
	}

	@Test
	public void interstitialShowsTheFallbackShell() {
		init();
		// Two rounds check that the shell can be shown again after it closes, and that closing
		// removes every Button from the content.
		for (int round = 1; round <= 2; round++) {
			plugin.showInterstitial(2001);
			settle();
			tap("Ad");
			tap("Close");
			assertTrue(find(content(), Button.class).isEmpty());
		}
		assertEquals(Arrays.asList("init_success []",
				"interstitial_shown []", "interstitial_clicked []", "interstitial_closed []",
				"interstitial_shown []", "interstitial_clicked []", "interstitial_closed []"), signals());
	}

	@Test
	public void splashClosesOnceOnSkipOrWhenItsTimeIsOver() {
		init();
		plugin.showSplash(3001);
		settle();
		tap("Ad");
		// The expected list has no skip signal of its own; the skip shows up as one splash_closed.
		tap("Skip");
		assertTrue(find(content(), Button.class).isEmpty());

		plugin.showSplash(3001);
		settle();
		// Advances the main looper's clock by 10 seconds so the countdown ends without a tap. The
		// second splash then closes with no click recorded.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		settle();
		assertTrue(find(content(), Button.class).isEmpty());
		assertEquals(Arrays.asList("init_success []",
				"splash_shown []", "splash_clicked []", "splash_closed []",
				"splash_shown []", "splash_closed []"), signals());
	}

	@Test
	public void rewardVideoVerifiesTheRequestedReward() {
		init();
		plugin.showRewardVideo(4001, "u1", "coins", 50, "");
		tap("Ad");
		tap("Close");
		// Null user id and null extra reach the request as the text null. The reward name and
		// amount from each call come back in reward_verified.
		plugin.showRewardVideo(4001, null, "gems", 5, null);
		// No Ad tap in this round, so the expected list has no clicked signal.
		tap("Close");
		assertEquals(Arrays.asList("init_success []",
				"reward_video_shown []", "reward_video_clicked []", "reward_verified [true, 50, coins]", "reward_video_closed []",
				"reward_video_shown []", "reward_verified [true, 5, gems]", "reward_video_closed []"), signals());
		List<String> requests = logs("DirichletAdNative");
		assertTrue(requests.get(0).contains("user u1 extra null"));
		assertTrue(requests.get(1).contains("user null extra null"));
	}

	@Test
	public void bannerShowsAtTheRequestedEdgeWithAClampedInterval() {
		init();
		plugin.showBanner(5001, false, 10);
		// The banner overlay is taken to be the last child added to the content root.
		FrameLayout overlay = (FrameLayout) ((ViewGroup) content()).getChildAt(((ViewGroup) content()).getChildCount() - 1);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams()).gravity);
		tap("Ad");
		// Hiding empties the overlay and adds no closed signal.
		plugin.hideBanner();
		assertEquals(0, overlay.getChildCount());

		// The requested intervals of 10, 200 and 60 are logged as 30, 120 and 60, so the interval
		// is clamped to between 30 and 120.
		plugin.showBanner(5001, true, 200);
		plugin.showBanner(5001, true, 60);
		// The second show replaces the first banner, so the overlay holds one child, yet both
		// shows are signalled.
		assertEquals(1, overlay.getChildCount());
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams()).gravity);
		tap("Close");
		assertEquals(0, overlay.getChildCount());
		// Closing also hides the overlay, while hideBanner only empties it.
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(Arrays.asList("init_success []", "banner_shown []", "banner_clicked []",
				"banner_shown []", "banner_shown []", "banner_closed []"), signals());
		List<String> requests = logs("DirichletAdNative");
		assertTrue(requests.get(0).contains("slide 30 "));
		assertTrue(requests.get(1).contains("slide 120 "));
		assertTrue(requests.get(2).contains("slide 60 "));
		// No message under the GodotPlugin tag may mention dropped, so every signal reached
		// scripts.
		assertFalse(logs("GodotPlugin").stream().anyMatch(msg -> msg.contains("dropped")));
	}
}
