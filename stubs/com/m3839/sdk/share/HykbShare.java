// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// sharing hands the text to Android's share chooser.
package com.m3839.sdk.share;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public final class HykbShare {
	private HykbShare() {}

	public static void share(Activity activity, String title, String content, List<String> images) {
		Intent send = new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, images.isEmpty() ? content : content + "\n" + String.join("\n", images));
		activity.startActivity(Intent.createChooser(send, title));
	}
}
