// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// the notice panel's close or failure.
package com.m3839.sdk.billboard.listener;

public interface BillBoardPanelListener {
	void onPanelClose();

	void onFailed(int code, String message);
}
