// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// sign-in and account-switch results.
package com.m3839.sdk.login.listener;

import com.m3839.sdk.login.HykbUser;

public interface HykbUserListener {
	void onLoginSucceed(HykbUser user);

	void onLoginFailed(int code, String message);

	void onSwitchUser(HykbUser user);
}
