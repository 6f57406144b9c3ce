// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// the anti-addiction SDK identifies one player per game id.
package com.m3839.sdk.single;

import android.app.Activity;

import com.m3839.sdk.login.HykbUser;

public final class UnionFcmSDK {
	public static final int ERROR_EMPTY_GAME_ID = 3001;

	private static HykbUser user;

	private UnionFcmSDK() {}

	public static void init(Activity activity, UnionFcmParam param, UnionFcmListener listener) {
		if (param.gameId == null || param.gameId.isEmpty()) {
			listener.onFailed(ERROR_EMPTY_GAME_ID, "game id is empty");
			return;
		}
		user = new HykbUser("fcm-" + param.gameId, "player", "fcm", param.gameId + "-" + param.orientation);
		listener.onSucceed(user);
	}

	public static HykbUser getUser() {
		return user;
	}

	public static void releaseSDK() {
		user = null;
	}
}
