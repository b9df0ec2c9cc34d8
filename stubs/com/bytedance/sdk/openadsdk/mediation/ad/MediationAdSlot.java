// Stand-in for the ad SDK's MediationAdSlot: the mediation part of a load request.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {
    private final int rewardAmount;
    private final String rewardName;

    private MediationAdSlot(Builder b) {
        rewardAmount = b.rewardAmount;
        rewardName = b.rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public static class Builder {
        private int rewardAmount;
        private String rewardName = "";

        /**
         * Ignored here; the SDK falls back to this source when the primary splash load fails.
         */
        public Builder setMediationSplashRequestInfo(MediationSplashRequestInfo info) {
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot(this);
        }
    }
}
