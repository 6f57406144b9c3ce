/*
 * Tests for HykbBridge's static API under Robolectric. Every feature call takes a target id.
 * Results come back as GodotLib calldeferred calls, which the harness logs as "target method
 * [args]" lines. The tests mostly compare the last logged line. setUp sets the activity and
 * releases the login, anti and achievement SDKs, so their state from an earlier test is cleared.
 */
package com.torrera.godot;

import static com.syvora.game.GameHarness.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.syvora.game.GameHarness;
import com.syvora.game.GodotApp;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HykbBridgeTest {
	private GodotApp app;

	@Before
	public void launch() {
		app = GameHarness.launch();
		HykbBridge.setActivity(app);
		HykbBridge.releaseLoginSdk();
		HykbBridge.releaseAntiSdk();
		HykbBridge.releaseAchievementSdk();
	}

	/** The script calls that reached GodotLib.calldeferred, as "target method [args]". */
	private static List<String> callbacks() {
		// Every logged call in order, read from the harness log for GodotLib.
		return logs("GodotLib");
	}

	private static String last() {
		List<String> calls = callbacks();
		// Throws IndexOutOfBoundsException when nothing has been logged, so callers must have
		// caused at least one callback.
		return calls.get(calls.size() - 1);
	}

	/**
	 * Clicks the latest dialog's positive button, then idles the main looper so the close callback
	 * is logged before the next assertion.
	 */
	private static void closeLatestDialog() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginSignsInSwitchesAndSignsOut() {
		// Success arrives at target 7 with error code 0 and an empty message.
		assertTrue(HykbBridge.initLogin("g1", 0, true, 7));
		assertEquals("7 _on_init_result [true, 0, ]", last());
		assertTrue(HykbBridge.isLoginInitOk());

		assertTrue(HykbBridge.login());
		String user = HykbBridge.getUser();
		// The user id is the game id plus a counter, and the token is 36 hex digits and dashes.
		assertTrue(user.matches("\\{\"user_id\":\"g1-1\",\"nick\":\"player1\",\"type\":\"hykb\",\"access_token\":\"[-0-9a-f]{36}\"}"));
		assertEquals("7 _on_login_result [true, 0, , " + user + "]", last());

		assertTrue(HykbBridge.loadUserExtInfo(8));
		// Ext info goes to the target given, 8, with age_stage from 1 to 4. The switch goes to the
		// login target and moves to user g1-2.
		assertTrue(last().matches("8 _on_feature_event \\[login, ext_info, 0, , \\{\"age_stage\":[1-4]}]"));
		assertTrue(HykbBridge.switchAccount());
		assertTrue(last().startsWith("7 _on_feature_event [login, switch, 0, , {\"user_id\":\"g1-2\""));

		assertTrue(HykbBridge.logout());
		// After logout the user reads "{}", and releasing clears the init flag.
		assertEquals("{}", HykbBridge.getUser());
		HykbBridge.releaseLoginSdk();
		assertFalse(HykbBridge.isLoginInitOk());
	}

	@Test
	public void loginMistakesComeBackAsFailures() {
		// An empty game id fails with 2001. A login afterwards fails with 2002 and an empty user.
		HykbBridge.initLogin("", 0, false, 7);
		assertEquals("7 _on_init_result [false, 2001, game id is empty]", last());
		HykbBridge.login();
		assertEquals("7 _on_login_result [false, 2002, login sdk is not initialized, {}]", last());
	}

	@Test
	public void minorsGetAnAntiAddictionNotice() {
		HykbBridge.initLogin("g1", 0, false, 7);
		// With the third initLogin argument false, eight logins are enough for the minor notice to
		// appear somewhere in the log, not necessarily last.
		for (int i = 0; i < 8; i++) HykbBridge.login();
		assertTrue(callbacks().contains("7 _on_feature_event [login, anti, 1, playing time is limited for minors, {}]"));
	}

	@Test
	public void antiAddictionIdentifiesThePlayer() {
		// An empty id fails with 3001. Success returns an fcm user with token g1-0, which release
		// clears back to "{}".
		HykbBridge.initAnti("", 0, 7);
		assertEquals("7 _on_feature_event [anti, failed, 3001, game id is empty, {}]", last());
		assertTrue(HykbBridge.initAnti("g1", 0, 7));
		String user = "{\"user_id\":\"fcm-g1\",\"nick\":\"player\",\"type\":\"fcm\",\"access_token\":\"g1-0\"}";
		assertEquals("7 _on_feature_event [anti, success, 0, , " + user + "]", last());
		assertEquals(user, HykbBridge.getAntiUser());
		HykbBridge.releaseAntiSdk();
		assertEquals("{}", HykbBridge.getAntiUser());
	}

	@Test
	public void noticesAreUnreadUntilThePanelIsOpened() {
		// Opening before init fails with 4002. Unread is true until the panel is opened and
		// closed, then false.
		HykbBridge.openNoticePanel(7);
		assertEquals("7 _on_feature_event [notice, failed, 4002, billboard is not initialized, {}]", last());
		HykbBridge.initNotice("g1", 0, 7);
		assertEquals("7 _on_feature_event [notice, init, 0, , {}]", last());
		HykbBridge.loadNoticeUnread(7);
		assertEquals("7 _on_feature_event [notice, unread, 0, , {\"unread\":true}]", last());
		assertTrue(HykbBridge.openNoticePanel(7));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		closeLatestDialog();
		assertEquals("7 _on_feature_event [notice, closed, 0, , {}]", last());
		HykbBridge.loadNoticeUnread(7);
		assertEquals("7 _on_feature_event [notice, unread, 0, , {\"unread\":false}]", last());
	}

	@Test
	public void achievementStepsAddUp() {
		HykbBridge.initAchievement("g1", 7);
		assertEquals("7 _on_feature_event [achievement, init, 0, , {}]", last());
		HykbBridge.registerAchievementListener(7);
		// Each report answers its own target 8 with the step it was given, while listener target 7
		// gets running totals: 2, then 2+3=5.
		HykbBridge.reportAchievement("a1", 2, 8);
		HykbBridge.reportAchievement("a1", 3, 8);
		List<String> calls = callbacks();
		assertEquals(Arrays.asList(
				"8 _on_feature_event [achievement, reported, 0, , {\"achievement_id\":\"a1\",\"step\":2}]",
				"7 _on_feature_event [achievement, incremented, 0, , {\"achievement_id\":\"a1\",\"step\":2}]",
				"8 _on_feature_event [achievement, reported, 0, , {\"achievement_id\":\"a1\",\"step\":3}]",
				"7 _on_feature_event [achievement, incremented, 0, , {\"achievement_id\":\"a1\",\"step\":5}]"),
				calls.subList(calls.size() - 4, calls.size()));
		assertTrue(HykbBridge.openAchievementPanel());
		// The panel text shows the accumulated total for a1.
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("a1: 5"));

		// An empty id and a step of 0 both fail with 5003 at the target given.
		HykbBridge.reportAchievement("", 2, 7);
		assertEquals("7 _on_feature_event [achievement, failed, 5003, achievement id and a positive step are required, {}]", last());
		HykbBridge.reportAchievement("a1", 0, 7);
		assertEquals("7 _on_feature_event [achievement, failed, 5003, achievement id and a positive step are required, {}]", last());
	}

	@Test
	public void shareOpensTheChooserWithTheTextAndImages() {
		// The image list is split on commas, trimmed and stripped of empty parts, then joined
		// after the text with newlines inside a chooser intent.
		assertTrue(HykbBridge.share("hykb", "hello", " a.png, ,b.png "));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hello\na.png\nb.png", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void updateInitReportsItsResult() {
		// Success gives 0, and an empty game id gives 6001.
		HykbBridge.initUpdate("g1", 0, 7);
		assertEquals("7 _on_feature_event [update, init, 0, , {}]", last());
		HykbBridge.initUpdate("", 0, 7);
		assertEquals("7 _on_feature_event [update, init, 6001, game id is empty, {}]", last());
	}

	@Test
	public void targetZeroSendsNothingBack() {
		// With target 0 nothing is logged, not even the failure from initUpdate.
		HykbBridge.initLogin("g1", 0, true, 0);
		HykbBridge.login();
		HykbBridge.initUpdate("", 0, 0);
		assertTrue(callbacks().isEmpty());
	}

	@Test
	public void aFinishingActivityIsNotUsed() {
		// Once the app is finishing, HykbContext no longer returns it as the activity.
		app.finish();
		assertNotSame(app, HykbContext.getActivity());
	}
}
