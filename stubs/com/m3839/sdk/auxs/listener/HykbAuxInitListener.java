// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// the aux SDK's init result.
package com.m3839.sdk.auxs.listener;

public interface HykbAuxInitListener {
	void onSucceed();

	void onFailed(int code, String message);
}
