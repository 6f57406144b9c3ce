// Stand-in for the ad SDK (an ad service that cannot be had here):
// interstitial and splash requests go to the project's presenters as the SDK hands them on;
// rewarded video and banner, which no presenter of the project covers, show a plain placeholder.
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.group.ads.AdHost;
import com.tapsdk.tapad.group.ads.AdReportHelper;
import com.tapsdk.tapad.group.ads.AdSlotHolder;
import com.tapsdk.tapad.group.ads.AdapterNativeFullscreenAdData;
import com.tapsdk.tapad.group.ads.NativeInterstitialAd;
import com.tapsdk.tapad.internal.FallbackShell;
import com.tapsdk.tapad.internal.selfrender.InterstitialPresenter;
import com.tapsdk.tapad.internal.selfrender.SplashPresenter;
import com.tapsdk.tapad.internal.selfrender.SplashRequestInfo;

import java.util.Collections;
import java.util.UUID;

public final class DirichletAdNative {
    private static final String TAG = "DirichletAdNative";

    private final Activity activity;

    DirichletAdNative(Activity activity) {
        this.activity = activity;
    }

    public interface AutoAdListener {
        void onError(int code, String message);

        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    public interface RewardVideoAutoAdListener extends AutoAdListener {
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);
    }

    public interface InterstitialAutoAdListener extends AutoAdListener {
    }

    public interface BannerAutoAdListener extends AutoAdListener {
    }

    public interface SplashAutoAdListener extends AutoAdListener {
    }

    private static AdReportHelper report(String format, DirichletAdRequest request) {
        Log.i(TAG, "show " + format + ": " + request);
        return new AdReportHelper(request.spaceId, UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    /**
     * Unlike the ad SDK, which loads an ad over the network and can fail through onError, this
     * stub never reports an error. It grants the reward on every close, taking the name and amount
     * from the request.
     */
    public void showRewardVideoAutoAd(DirichletAdRequest request, Activity activity, RewardVideoAutoAdListener listener) {
        report("reward video", request);
        new FallbackShell(activity, new FallbackShell.Listener() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onClick() {
                listener.onAdClick();
            }

            @Override
            public void onClose() {
                listener.onRewardVerify(true, request.rewardAmount, request.rewardName, 0, "");
                listener.onAdClose();
            }
        }, null).attach();
    }

    public void showInterstitialAutoAd(DirichletAdRequest request, Activity activity, InterstitialAutoAdListener listener) {
        AdReportHelper helper = report("interstitial", request);
        AdapterNativeFullscreenAdData adData = new AdapterNativeFullscreenAdData(new AdapterNativeFullscreenAdData.AdInfo(
                helper.requestId, helper.trackId, new AdapterNativeInterstitialSession(helper.requestId)));
        new InterstitialPresenter(activity, adData, new NativeInterstitialAd(helper, listener)).launch();
    }

    public void showBannerAutoAd(DirichletAdRequest request, ViewGroup holder, BannerAutoAdListener listener) {
        report("banner", request);
        View strip = FallbackShell.panel(holder.getContext(), "Ad", "Close", listener::onAdClick, listener::onAdClose);
        holder.addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (60 * holder.getResources().getDisplayMetrics().density)));
        listener.onAdShow();
    }

    public void showSplashAutoAd(DirichletAdRequest request, ViewGroup container, SplashAutoAdListener listener) {
        AdReportHelper helper = report("splash", request);
        AdHost host = new AdHost(helper, listener, new AdapterAdSession(helper.requestId));
        SplashRequestInfo info = new SplashRequestInfo(helper.requestId, helper.trackId, Collections.emptyList());
        new SplashPresenter(container, activity, new AdSlotHolder(host), host, info, "splash").showOnMainThread();
    }
}
