// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// the result of one achievement report.
package com.m3839.sdk.achievement.listener;

public interface HykbAchievementIncrementListener {
	void onSucceed();

	void onFailed(int code, String message);
}
