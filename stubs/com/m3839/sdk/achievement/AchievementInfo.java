// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// an achievement and its total steps.
package com.m3839.sdk.achievement;

public final class AchievementInfo {
	private final String achievementId;
	private final int step;

	AchievementInfo(String achievementId, int step) {
		this.achievementId = achievementId;
		this.step = step;
	}

	public String getAchievementId() {
		return achievementId;
	}

	public int getStep() {
		return step;
	}
}
