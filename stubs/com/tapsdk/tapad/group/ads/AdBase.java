// Stand-in for the ad SDK (an ad service that cannot be had here):
// the callbacks every ad format shares. The plugin's listeners have no video or download
// callbacks, so those end here.
package com.tapsdk.tapad.group.ads;

import android.view.View;

public abstract class AdBase extends AdCallbackHost {
    protected AdBase(AdReportHelper reportHelper) {
        super(reportHelper);
    }

    public abstract void onRenderFailure(View view, int code, String message);

    public void onVideoStart() {
    }

    public void onVideoPause() {
    }

    public void onVideoResume() {
    }

    public void onVideoPrepared() {
    }

    public void onVideoComplete(long durationMs) {
    }

    public void onInstalled(long appSize, String appName, String fileName) {
    }

    public void onDownloadStart(long appSize, String appName, String fileName) {
    }

    public void onDownloadPause(long appSize, long totalBytes, long currentBytes, String appName, String fileName) {
    }

    public void onDownloadComplete(long appSize, long totalBytes, String appName, String fileName) {
    }
}
