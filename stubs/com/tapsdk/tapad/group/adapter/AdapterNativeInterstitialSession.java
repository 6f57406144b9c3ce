// Stand-in for the ad SDK (an ad service that cannot be had here):
// a provider's interstitial session; the placeholder provider has no creative to bind.
package com.tapsdk.tapad.group.adapter;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

public class AdapterNativeInterstitialSession extends AdapterNativeFullscreenSession {
    public AdapterNativeInterstitialSession(String requestId) {
        super(requestId);
    }

    public void bind(BaseAdActivity activity, AdapterNativeFullscreenBinding binding) {
    }
}
