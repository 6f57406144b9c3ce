// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// the anti-addiction init result.
package com.m3839.sdk.single;

import com.m3839.sdk.login.HykbUser;

public interface UnionFcmListener {
	void onSucceed(HykbUser user);

	void onFailed(int code, String message);
}
