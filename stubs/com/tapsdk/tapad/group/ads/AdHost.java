// Stand-in for the ad SDK (an ad service that cannot be had here):
// the splash ad the presenter reports to; it answers the plugin's listener, and the time running
// out closes the ad.
package com.tapsdk.tapad.group.ads;

import android.view.View;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdHost extends AdBase {
    private final DirichletAdNative.SplashAutoAdListener listener;
    public final AdapterAdSession adapter;
    public AdapterNativeSplashBinding splashBinding;
    public View defaultView;
    public int triggerType;

    public AdHost(AdReportHelper reportHelper, DirichletAdNative.SplashAutoAdListener listener, AdapterAdSession adapter) {
        super(reportHelper);
        this.listener = listener;
        this.adapter = adapter;
    }

    public static String buildInfo(AdHost host) throws JSONException {
        return new JSONObject()
                .put("space_id", host.reportHelper.spaceId)
                .put("request_id", host.reportHelper.requestId)
                .put("track_id", host.reportHelper.trackId)
                .toString();
    }

    public void onShow(View view) {
        listener.onAdShow();
    }

    public void onClick(View view) {
        listener.onAdClick();
    }

    public void onRenderSuccess(View view, long countdownMs) {
    }

    public void onSkip() {
    }

    public void onTimeOver() {
        onClose();
    }

    public void onClose() {
        listener.onAdClose();
    }

    @Override
    public void onRenderFailure(View view, int code, String message) {
        listener.onError(code, message);
    }
}
