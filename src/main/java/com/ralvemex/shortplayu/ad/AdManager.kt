/*
 * A single, lazily built instance fronts the ad SDK for screens. Reward ads go straight to
 * PreloadRewardVideo, which either warms one up or shows it with the caller's carrier type and
 * callback. The interstitial path builds a portrait slot and waits for the SDK's cached callback.
 * It then checks that both the ad and the activity can still take it, attaches a show listener
 * that reports eCPM with adType 3, and only then shows the ad.
 */
package com.ralvemex.shortplayu.ad

import android.app.Activity
import app.bootstrap.EventReporter
import app.reward.PreloadRewardVideo
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.ralvemex.shortplayu.utils.LogUtils

/**
 * The app's ads: the preloaded reward ad, and the home page's interstitial.
 */
class AdManager private constructor() {

    companion object {
        /**
         * Created on first access under a lock, so concurrent first calls still get the same
         * instance.
         */
        val instance: AdManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdManager() }
    }

    fun showRewardAd(activity: Activity, carrierType: String, callback: AdCallback) {
        PreloadRewardVideo.getInstance().showRewardAd(activity, callback, carrierType)
    }

    fun preloadRewardAd(activity: Activity, isPreload: Boolean) {
        PreloadRewardVideo.getInstance().preloadAd(activity, isPreload)
    }

    /** Loads the home page's interstitial and shows it once cached; its eCPM is reported on show. */
    fun getIndexInsertAd(activity: Activity) {
        val slot = AdSlot.Builder().setCodeId("YOUR_INSERT_CODE_ID").setOrientation(1).build()
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(slot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                LogUtils.logError("AdManager", "gromore首页插屏--> onError $code $message")
            }

            // A load without a cache does nothing; showing waits for the cached callback below.
            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {}

            override fun onFullScreenVideoCached() {}

            override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                // If any check fails, the ad is dropped silently and never retried, for example
                // when the activity is already finishing.
                if (ad == null || activity.isFinishing || !ad.mediationManager.isReady) return
                ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                    override fun onAdShow() {
                        // With no eCPM there is no report; adType 3 marks this interstitial, while
                        // the draw feed ad reports 1.
                        ad.mediationManager.showEcpm?.ecpm?.let {
                            EventReporter.getInstance().report(hashMapOf("adType" to "3", "cpmFen" to it))
                        }
                    }

                    override fun onAdVideoBarClick() {}

                    override fun onAdClose() {}

                    override fun onVideoComplete() {}

                    override fun onSkippedVideo() {}
                })
                ad.showFullScreenVideoAd(activity)
            }
        })
    }
}
