// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// the result of loading the user's extra information.
package com.m3839.sdk.login.listener;

import com.m3839.sdk.login.HykbUserExtInfo;

public interface HykbUserExtInfoListener {
	void onSucceed(HykbUserExtInfo info);

	void onFailed(int code, String message);
}
