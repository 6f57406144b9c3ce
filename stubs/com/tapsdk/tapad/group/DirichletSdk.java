// Stand-in for the ad SDK (an ad service that cannot be had here):
// init hands the config to the project's MediationControl, as the SDK does.
package com.tapsdk.tapad.group;

import android.content.Context;

import com.tapsdk.tapad.group.config.ConfigLoadRequest;
import com.tapsdk.tapad.internal.SdkContext;
import com.tapsdk.tapad.internal.runtime.MediaGlobalSettings;
import com.tapsdk.tapad.internal.runtime.MediationControl;

public final class DirichletSdk {
    private DirichletSdk() {}

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(int code, String reason);
    }

    public static void init(Context context, DirichletAdConfig config, InitListener listener) {
        SdkContext.current = context;
        MediationControl.initialize(context, config.mMediaId, config, new ConfigLoadRequest(listener, config));
    }

    public static void putMediaGlobalSettings(String key, String value) {
        MediaGlobalSettings.put(key, value);
    }
}
