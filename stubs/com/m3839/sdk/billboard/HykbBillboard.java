// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// the notice board is unread until its panel, a plain dialog, has been opened.
package com.m3839.sdk.billboard;

import android.app.Activity;
import android.app.AlertDialog;

import com.m3839.sdk.billboard.listener.BillBoardInitListener;
import com.m3839.sdk.billboard.listener.BillBoardPanelListener;
import com.m3839.sdk.billboard.listener.BillBoardUnreadListener;

public final class HykbBillboard {
	public static final int ERROR_EMPTY_GAME_ID = 4001;
	public static final int ERROR_NOT_INITIALIZED = 4002;

	private static String gameId;
	private static boolean read;

	private HykbBillboard() {}

	public static void init(Activity activity, String appId, int orientation, BillBoardInitListener listener) {
		if (appId == null || appId.isEmpty()) {
			listener.onFailed(ERROR_EMPTY_GAME_ID, "game id is empty");
			return;
		}
		gameId = appId;
		read = false;
		listener.onSucceed();
	}

	public static void openBillBoardPanel(Activity activity, BillBoardPanelListener listener) {
		if (gameId == null) {
			listener.onFailed(ERROR_NOT_INITIALIZED, "billboard is not initialized");
			return;
		}
		read = true;
		new AlertDialog.Builder(activity)
				.setTitle("Notice")
				.setMessage("Notices of " + gameId)
				.setPositiveButton("Close", null)
				.setOnDismissListener(dialog -> listener.onPanelClose())
				.show();
	}

	public static void loadBillBoardStatus(Activity activity, BillBoardUnreadListener listener) {
		if (gameId == null) {
			listener.onFailed(ERROR_NOT_INITIALIZED, "billboard is not initialized");
			return;
		}
		listener.onResult(!read);
	}
}
