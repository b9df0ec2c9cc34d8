// Stand-in for the ad SDK's TTRewardVideoAd. Shown once, it reports show, the video's end, the reward
// (the amount and name its slot asked for) and close; it needs no screen of its own.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class TTRewardVideoAd {
    private final AdSlot slot;
    private final MediationBaseManager manager;
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
        manager = new MediationBaseManager(new MediationAdEcpmInfo(slot.codeId, "500"));
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (shown) return;
        shown = true;
        manager.setReady(false);
        // All callbacks fire in one posted task with the reward always verified; the SDK spreads
        // them over playback and can report rewardVerify false.
        TTAdSdk.post(() -> {
            if (listener == null) return;
            int amount = slot.mediationAdSlot != null ? slot.mediationAdSlot.getRewardAmount() : 0;
            String name = slot.mediationAdSlot != null ? slot.mediationAdSlot.getRewardName() : "";
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, amount, name, 0, "");
            listener.onRewardArrived(true, 0, new Bundle());
            listener.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }
}
