// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// the login init result.
package com.m3839.sdk.login.listener;

public interface HykbInitListener {
	void onSucceed();

	void onFailed(int code, String message);
}
