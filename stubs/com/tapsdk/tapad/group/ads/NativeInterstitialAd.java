// Stand-in for the ad SDK (an ad service that cannot be had here):
// the interstitial ad the presenter reports to; it answers the plugin's listener.
package com.tapsdk.tapad.group.ads;

import android.view.View;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.internal.selfrender.PresenterListener;

public final class NativeInterstitialAd extends AdBase implements PresenterListener {
    private final DirichletAdNative.InterstitialAutoAdListener listener;

    public NativeInterstitialAd(AdReportHelper reportHelper, DirichletAdNative.InterstitialAutoAdListener listener) {
        super(reportHelper);
        this.listener = listener;
    }

    public static AdapterNativeInterstitialSession sessionOf(AdapterNativeFullscreenAdData.AdInfo adInfo) {
        return adInfo.session;
    }

    public static String resolveProviderId(AdapterNativeFullscreenAdData.AdInfo adInfo) {
        return "placeholder";
    }

    public void onShow(View view) {
        listener.onAdShow();
    }

    public void onClick(View view) {
        listener.onAdClick();
    }

    public void onClose() {
        listener.onAdClose();
    }

    @Override
    public void onRenderFailure(View view, int code, String message) {
        listener.onError(code, message);
    }
}
