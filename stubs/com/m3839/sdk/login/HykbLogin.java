// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// login keeps one signed-in user per init, computed from the game id and a sign-in count.
package com.m3839.sdk.login;

import android.app.Activity;
import android.util.Log;

import com.m3839.sdk.login.listener.HykbAntiListener;
import com.m3839.sdk.login.listener.HykbInitListener;
import com.m3839.sdk.login.listener.HykbUserExtInfoListener;
import com.m3839.sdk.login.listener.HykbUserListener;

public final class HykbLogin {
	public static final int ERROR_EMPTY_GAME_ID = 2001;
	public static final int ERROR_NOT_INITIALIZED = 2002;
	public static final int ERROR_NOT_LOGGED_IN = 2003;

	private static boolean debug;
	private static String gameId;
	private static int signIns;
	private static HykbUser user;
	private static HykbUserListener userListener;
	private static HykbAntiListener antiListener;

	private HykbLogin() {}

	public static void setDebug(boolean enabled) {
		debug = enabled;
	}

	public static void init(Activity activity, String appId, int orientation, HykbInitListener listener) {
		if (appId == null || appId.isEmpty()) {
			listener.onFailed(ERROR_EMPTY_GAME_ID, "game id is empty");
			return;
		}
		gameId = appId;
		if (debug) Log.d("HykbLogin", "init " + appId + " orientation " + orientation);
		listener.onSucceed();
	}

	public static void setUserListener(HykbUserListener listener) {
		userListener = listener;
	}

	public static void setAntiListener(HykbAntiListener listener) {
		antiListener = listener;
	}

	public static void login(Activity activity) {
		if (canSignIn()) userListener.onLoginSucceed(signIn());
	}

	public static void switchAccount(Activity activity) {
		if (canSignIn()) userListener.onSwitchUser(signIn());
	}

	/** Sign-in needs a user listener and, failing through it, a successful init. */
	private static boolean canSignIn() {
		if (userListener != null && gameId == null) {
			userListener.onLoginFailed(ERROR_NOT_INITIALIZED, "login sdk is not initialized");
		}
		return userListener != null && gameId != null;
	}

	/** Age stage 4 is an adult; a minor's sign-in also gives an anti-addiction notice. */
	private static HykbUser signIn() {
		user = HykbUser.signIn(gameId, ++signIns);
		if (antiListener != null && user.getAgeStage() < 4) {
			antiListener.onAnti(user.getAgeStage(), "playing time is limited for minors");
		}
		return user;
	}

	public static void logout(Activity activity) {
		user = null;
	}

	public static HykbUser getUser() {
		return user;
	}

	public static boolean isInitOk() {
		return gameId != null;
	}

	public static void loadUserExtInfo(HykbUserExtInfoListener listener) {
		if (user == null) {
			listener.onFailed(ERROR_NOT_LOGGED_IN, "no user is signed in");
			return;
		}
		listener.onSucceed(new HykbUserExtInfo(user.getAgeStage()));
	}

	public static void releaseSDK() {
		gameId = null;
		user = null;
		userListener = null;
		antiListener = null;
	}
}
