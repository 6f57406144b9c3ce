// Stand-in for the ad SDK (an ad service that cannot be had here):
// an ad request as the media builds it.
package com.tapsdk.tapad.group;

public final class DirichletAdRequest {
    public final long spaceId;
    public final String rewardName;
    public final int rewardAmount;
    public final String userId;
    public final String extra1;
    public final int slideInternal;
    public final int expressWidth;
    public final int expressHeight;

    DirichletAdRequest(Builder b) {
        spaceId = b.spaceId;
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
        userId = b.userId;
        extra1 = b.extra1;
        slideInternal = b.slideInternal;
        expressWidth = b.expressWidth;
        expressHeight = b.expressHeight;
    }

    @Override
    public String toString() {
        return "space " + spaceId + " reward " + rewardName + " x" + rewardAmount + " user " + userId
                + " extra " + extra1 + " slide " + slideInternal + " size " + expressWidth + "x" + expressHeight;
    }

    public static final class Builder {
        private long spaceId;
        private String rewardName;
        private int rewardAmount;
        private String userId;
        private String extra1;
        private int slideInternal;
        private int expressWidth;
        private int expressHeight;

        public Builder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withExtra1(String extra1) {
            this.extra1 = extra1;
            return this;
        }

        public Builder withSlideInternal(int slideInternal) {
            this.slideInternal = slideInternal;
            return this;
        }

        public Builder withExpressViewAcceptedSize(int width, int height) {
            this.expressWidth = width;
            this.expressHeight = height;
            return this;
        }

        public DirichletAdRequest build() {
            return new DirichletAdRequest(this);
        }
    }
}
