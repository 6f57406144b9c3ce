// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// an achievement's new total after a report.
package com.m3839.sdk.achievement.listener;

import com.m3839.sdk.achievement.AchievementInfo;

public interface HykbAchievementListener {
	void onAchievementIncremented(AchievementInfo info);
}
