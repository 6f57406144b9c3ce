// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// anti-addiction notices of the login SDK.
package com.m3839.sdk.login.listener;

public interface HykbAntiListener {
	void onAnti(int code, String message);
}
