// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// whether the notice board has unread notices.
package com.m3839.sdk.billboard.listener;

public interface BillBoardUnreadListener {
	void onResult(boolean hasUnread);

	void onFailed(int code, String message);
}
