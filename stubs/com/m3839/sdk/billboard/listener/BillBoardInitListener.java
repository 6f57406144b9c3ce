// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// the notice board's init result.
package com.m3839.sdk.billboard.listener;

public interface BillBoardInitListener {
	void onSucceed();

	void onFailed(int code, String message);
}
