// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// the signed-in user's extra information.
package com.m3839.sdk.login;

public final class HykbUserExtInfo {
	private final int ageStage;

	HykbUserExtInfo(int ageStage) {
		this.ageStage = ageStage;
	}

	public int getAgeStage() {
		return ageStage;
	}
}
