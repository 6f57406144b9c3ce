// Stand-in for the ad SDK (an ad service that cannot be had here):
// the init request: ready becomes onInitSuccess, every error or failure onInitFail.
package com.tapsdk.tapad.group.config;

import android.util.Log;

import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.internal.runtime.ResultCallback;

import org.json.JSONObject;

public final class ConfigLoadRequest implements ResultCallback {
    public interface ErrorDispatcher {
        void dispatch(DirichletSdk.InitListener listener, DirichletAdConfig requestInfo, int code, String reason);
    }

    public final DirichletSdk.InitListener listener;
    public final DirichletAdConfig requestInfo;
    public final ErrorDispatcher errorDispatcher = (listener, requestInfo, code, reason) -> {
        Log.w("ConfigLoadRequest", "init failed: " + code + " " + reason);
        listener.onInitFail(code, reason);
    };

    public ConfigLoadRequest(DirichletSdk.InitListener listener, DirichletAdConfig requestInfo) {
        this.listener = listener;
        this.requestInfo = requestInfo;
    }

    @Override
    public void onReady(JSONObject result) {
        listener.onInitSuccess();
    }

    @Override
    public void onFailure(int code, String reason, JSONObject result) {
        errorDispatcher.dispatch(listener, requestInfo, code, reason);
    }

    @Override
    public void onError(int code, String reason) {
        errorDispatcher.dispatch(listener, requestInfo, code, reason);
    }
}
