// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// the achievement init result.
package com.m3839.sdk.achievement.listener;

public interface HykbAchievementInitListener {
	void onSucceed();

	void onFailed(int code, String message);
}
