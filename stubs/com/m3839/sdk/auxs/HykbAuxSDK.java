// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// the update check of the aux SDK finds the game up to date once it has a game id.
package com.m3839.sdk.auxs;

import android.app.Activity;

import com.m3839.sdk.auxs.listener.HykbAuxInitListener;

public final class HykbAuxSDK {
	public static final int ERROR_EMPTY_GAME_ID = 6001;

	private HykbAuxSDK() {}

	public static void init(Activity activity, String appId, int orientation, HykbAuxInitListener listener) {
		if (appId == null || appId.isEmpty()) {
			listener.onFailed(ERROR_EMPTY_GAME_ID, "game id is empty");
			return;
		}
		listener.onSucceed();
	}
}
