/*
 * Passes a reward ad request straight to RealtimeRewardVideo, unlike AdManager.showRewardAd, which
 * shows the preloaded one; the callback reports the outcome.
 */
package com.ralvemex.shortplayu.ad

import android.app.Activity
import app.reward.RealtimeRewardVideo

/**
 * The fallback reward ad: loaded on the spot and shown as soon as it is cached.
 */
object RewardAdHelper {
    fun showRewardAd(activity: Activity, carrierType: String, callback: AdCallback) {
        RealtimeRewardVideo.getInstance().showRewardAd(activity, callback, carrierType)
    }
}
