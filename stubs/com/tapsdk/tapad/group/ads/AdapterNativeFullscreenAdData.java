// Stand-in for the ad SDK (an ad service that cannot be had here):
// a loaded full-screen ad: its ids, its provider session, and what the presenter binds to it.
package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;

public final class AdapterNativeFullscreenAdData {
    public final AdInfo adInfo;
    public Object presenter;
    public AdapterNativeFullscreenBinding binding;

    public AdapterNativeFullscreenAdData(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public static final class AdInfo {
        private final String requestId;
        private final String trackId;
        public final AdapterNativeInterstitialSession session;

        public AdInfo(String requestId, String trackId, AdapterNativeInterstitialSession session) {
            this.requestId = requestId;
            this.trackId = trackId;
            this.session = session;
        }

        public String getRequestId() {
            return requestId;
        }

        public String getTrackId() {
            return trackId;
        }
    }
}
