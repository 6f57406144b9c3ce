/*
 * Public static entry points for the engine side, each forwarding to one feature module with no
 * state of its own. callback_target is passed through unchanged to the modules' events, and a
 * value of 0 suppresses those events in HykbCallbacks. setActivity stores the host activity in
 * HykbContext; without it, modules fall back to a reflective lookup.
 */
package com.torrera.godot;

import android.app.Activity;

/**
 * 对外的静态入口，将调用转发给各功能模块（登录、防沉迷、公告、成就、分享、更新）。
 */
public final class HykbBridge {

	private HykbBridge() {
	}

	public static void setActivity(Activity activity) {
		HykbContext.setActivity(activity);
	}

	public static boolean initLogin(String game_id, int orientation, boolean debug_enabled, long callback_target) {
		// Both listeners are registered with the same target before init runs, and the return
		// value reflects only init.
		HykbLoginModule.registerUserListener(callback_target);
		HykbLoginModule.registerAntiListener(callback_target);
		return HykbLoginModule.init(game_id, orientation, debug_enabled, callback_target);
	}

	public static boolean isLoginInitOk() {
		return HykbLoginModule.isInitOk();
	}

	public static boolean login() {
		return HykbLoginModule.login();
	}

	public static boolean switchAccount() {
		return HykbLoginModule.switchAccount();
	}

	public static boolean logout() {
		return HykbLoginModule.logout();
	}

	public static String getUser() {
		return HykbLoginModule.getUser();
	}

	/**
	 * The extended info is delivered later through the callback target rather than returned here.
	 */
	public static boolean loadUserExtInfo(long callback_target) {
		return HykbLoginModule.loadUserExtInfo(callback_target);
	}

	public static void releaseLoginSdk() {
		HykbLoginModule.releaseSdk();
	}

	// 防沉迷
	public static boolean initAnti(String game_id, int orientation, long callback_target) {
		return HykbAntiModule.init(game_id, orientation, callback_target);
	}

	public static String getAntiUser() {
		return HykbAntiModule.getUser();
	}

	public static void releaseAntiSdk() {
		HykbAntiModule.releaseSdk();
	}

	// 公告
	public static boolean initNotice(String game_id, int orientation, long callback_target) {
		return HykbNoticeModule.init(game_id, orientation, callback_target);
	}

	/**
	 * Unlike openAchievementPanel, this takes a target, so the notice panel can report events
	 * back.
	 */
	public static boolean openNoticePanel(long callback_target) {
		return HykbNoticeModule.openPanel(callback_target);
	}

	public static boolean loadNoticeUnread(long callback_target) {
		return HykbNoticeModule.loadUnreadStatus(callback_target);
	}

	// 平台成就
	public static boolean initAchievement(String game_id, long callback_target) {
		return HykbAchievementModule.init(game_id, callback_target);
	}

	public static boolean reportAchievement(String achievement_id, int step, long callback_target) {
		// True means only that the increment request was sent; the result arrives as an
		// "achievement" event.
		return HykbAchievementModule.increment(achievement_id, step, callback_target);
	}

	public static boolean openAchievementPanel() {
		return HykbAchievementModule.openPanel();
	}

	/**
	 * Registers completion and progress notifications separately from the per-report listener used
	 * by reportAchievement.
	 */
	public static boolean registerAchievementListener(long callback_target) {
		return HykbAchievementModule.registerListener(callback_target);
	}

	public static void releaseAchievementSdk() {
		HykbAchievementModule.releaseSdk();
	}

	// 分享
	public static boolean share(String channel, String text, String image_url) {
		// Share takes no callback target, so no event reports its outcome.
		return HykbShareModule.share(channel, text, image_url);
	}

	// 更新
	public static boolean initUpdate(String game_id, int orientation, long callback_target) {
		return HykbUpdateModule.init(game_id, orientation, callback_target);
	}
}
