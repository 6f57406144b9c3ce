// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// achievements add up the steps reported for each id; the panel is a plain dialog of the totals.
package com.m3839.sdk.achievement;

import android.app.Activity;
import android.app.AlertDialog;

import com.m3839.sdk.achievement.listener.HykbAchievementIncrementListener;
import com.m3839.sdk.achievement.listener.HykbAchievementInitListener;
import com.m3839.sdk.achievement.listener.HykbAchievementListener;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HykbAchievement {
	public static final int ERROR_EMPTY_GAME_ID = 5001;
	public static final int ERROR_NOT_INITIALIZED = 5002;
	public static final int ERROR_INVALID_STEP = 5003;

	private static String gameId;
	private static final Map<String, Integer> totals = new LinkedHashMap<>();
	private static HykbAchievementListener achievementListener;

	private HykbAchievement() {}

	public static void init(Activity activity, String appId, HykbAchievementInitListener listener) {
		if (appId == null || appId.isEmpty()) {
			listener.onFailed(ERROR_EMPTY_GAME_ID, "game id is empty");
			return;
		}
		gameId = appId;
		listener.onSucceed();
	}

	public static void setListener(HykbAchievementListener listener) {
		achievementListener = listener;
	}

	public static void increment(Activity activity, String achievementId, int step, HykbAchievementIncrementListener listener) {
		if (gameId == null) {
			listener.onFailed(ERROR_NOT_INITIALIZED, "achievement sdk is not initialized");
			return;
		}
		if (achievementId == null || achievementId.isEmpty() || step <= 0) {
			listener.onFailed(ERROR_INVALID_STEP, "achievement id and a positive step are required");
			return;
		}
		int total = totals.merge(achievementId, step, Integer::sum);
		listener.onSucceed();
		if (achievementListener != null) achievementListener.onAchievementIncremented(new AchievementInfo(achievementId, total));
	}

	public static void openAchievementPanel(Activity activity) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Integer> entry : totals.entrySet()) {
			text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
		}
		new AlertDialog.Builder(activity)
				.setTitle("Achievements")
				.setMessage(text)
				.setPositiveButton("Close", null)
				.show();
	}

	public static void releaseSDK() {
		gameId = null;
		totals.clear();
		achievementListener = null;
	}
}
