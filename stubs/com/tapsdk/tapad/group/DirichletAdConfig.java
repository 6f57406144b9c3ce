// Stand-in for the ad SDK (an ad service that cannot be had here):
// the media's settings, in the fields that MediationControl reads.
package com.tapsdk.tapad.group;

public final class DirichletAdConfig {
    public final long mMediaId;
    public final String mMediaName;
    public final String mMediaKey;
    public final boolean mIsDebug;
    public final DirichletAdCustomController mCustomController;
    public final long configTimeoutMs = 30000L;
    public final long biddingTimeoutMs = 3000L;
    public final long waterfallTimeoutMs = 5000L;
    public final long adNetworkTimeoutMs = 5000L;
    public final boolean forceEagerThirdPartyInitialization = false;
    public final boolean shakeEnabled = true;
    public final String data = null;
    public final String gameChannel = null;

    DirichletAdConfig(Builder builder) {
        mMediaId = builder.mediaId;
        mMediaName = builder.mediaName;
        mMediaKey = builder.mediaKey;
        mIsDebug = builder.debug;
        mCustomController = builder.customController;
    }

    public static final class Builder {
        private long mediaId;
        private String mediaName;
        private String mediaKey;
        private boolean debug;
        private DirichletAdCustomController customController;

        public Builder withMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            this.mediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            this.mediaKey = mediaKey;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder withCustomController(DirichletAdCustomController customController) {
            this.customController = customController;
            return this;
        }

        public DirichletAdConfig build() {
            return new DirichletAdConfig(this);
        }
    }
}
