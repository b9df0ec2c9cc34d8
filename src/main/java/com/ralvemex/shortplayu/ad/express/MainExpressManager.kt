/*
 * Loads home-feed native ads through the ad SDK and turns each express ad into a FrameLayout for
 * the caller. loadFeedAds asks for two ads for the current activity. Each returned ad is kept in
 * adList and, if the mediation layer marks it as express, rendered with an ExpressRenderListener.
 * That listener reports the shown eCPM on display. On render success, it wraps the ad view in a
 * new FrameLayout and passes it to renderSuccess. adList holds every loaded ad until destroyAll
 * destroys and clears them.
 */
package com.ralvemex.shortplayu.ad.express

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.bootstrap.EventReporter
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.utils.ActivityLifecycleTracker
import com.ralvemex.shortplayu.utils.LogUtils
import com.ralvemex.shortplayu.utils.ScreenUtils

class MainExpressManager {
    /**
     * 广告对象列表
     */
    private val adList = ArrayList<TTFeedAd>()

    companion object {
        val instance: MainExpressManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MainExpressManager()
        }
    }

    fun loadFeedAds(expressAdCallback: ExpressAdListener){
        val activity = ActivityLifecycleTracker.getCurrentActivity()
        // The loader is bound to whichever activity is in front at call time, and the accepted
        // image width is that activity's screen width.
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)

        adNative.loadFeedAd(
            AdSlot.Builder().setCodeId("102960079")
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(activity),0)
                .setAdCount(2).build(),
            object : TTAdNative.FeedAdListener {
                override fun onError(code: Int, message: String?) {
                    // Load errors are only logged, so expressAdCallback receives no call on
                    // failure.
                    LogUtils.logError(AdLogTag.getTag(),"gromore首页信息流--> 3、load feed ad error : $code, $message")
                }

                override fun onFeedAdLoad(list: List<TTFeedAd>?) {
                    LogUtils.logPair(AdLogTag.getTag(),"gromore首页信息流--> 3、Gromore  onAdLoaded")
                    // A null or empty list also ends without any callback.
                    if (list == null || list.isEmpty()) return
                    for(ad in list){
                        // Ads are added before rendering, so destroyAll reaches them even if they
                        // are not express or their render fails.
                        adList.add(ad)
                        renderIfExpress(ad, expressAdCallback)
                    }
                }
            }
        )
    }

    /**
     * 信息流广告的渲染和交互回调
     */
    class ExpressRenderListener(private val ad: TTFeedAd, val callback: ExpressAdListener) :
        MediationExpressRenderListener {
        override fun onAdClick() {
            Log.i(AdLogTag.getTag(), "onAdClick")
        }

        override fun onAdShow() {
            Log.i(AdLogTag.getTag(), "onAdShow")
            Log.i(AdLogTag.getTag(), "ad mediaExtraInfo " + ad.mediaExtraInfo)
            // Each link of the chain is null-checked, so a missing mediation manager or eCPM skips
            // the report instead of throwing.
            if (ad.mediationManager != null && ad.mediationManager.showEcpm != null && ad.mediationManager.showEcpm.ecpm != null) {
                val rawEcpm = ad.mediationManager.showEcpm.ecpm
                val maps = HashMap<String, Any>()
                maps["adType"] = "1"
                maps["cpmFen"] = rawEcpm
                EventReporter.getInstance().report(maps)
            }
        }

        override fun onRenderFail(view: View?, msg: String?, code: Int) {
            // Render failures are only logged, and the callback is not told.
            LogUtils.logError(AdLogTag.getTag(),"gromore首页信息流--> 5、展示广告时失败了，onRenderFail msg=$msg code=$code ")
        }

        override fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean) {
            Log.i(AdLogTag.getTag(), "onRenderSuccess")
            // The dislike dialog is bound to the activity in front at render time, which may
            // differ from the one used to load.
            ad.setDislikeCallback(
                ActivityLifecycleTracker.getCurrentActivity(),
                DislikeListener()
            )
            val adView = ad.adView
            adView?.run {
                // A view can have only one parent, and addView throws IllegalStateException for a
                // view that already has one, so the ad view is detached first.
                if (parent != null) {
                    (parent as ViewGroup).removeView(adView)
                }
                // The wrapper is built with the application context. A null adView skips
                // renderSuccess entirely.
                var frameLayout = FrameLayout(MintsApplication.getContext())
                frameLayout.addView(adView)
                callback.renderSuccess(frameLayout)
            }

        }

        /**
         * Dislike choices are only logged, and the ad view stays in place.
         */
        class DislikeListener : TTAdDislike.DislikeInteractionCallback {
            override fun onCancel() {
                Log.i(AdLogTag.getTag(), "express dislike 点击了取消")
            }

            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                Log.i(AdLogTag.getTag(), "express 点击 $value")
            }

            override fun onShow() {
                Log.i(AdLogTag.getTag(), "express dislike 点击show")
            }
        }
    }

    private fun renderIfExpress(feedAd: TTFeedAd?, listener: ExpressAdListener) {
        // Non-express ads stay in adList but are never rendered, so the caller gets no view for
        // them.
        if (feedAd != null && feedAd.mediationManager.isExpress) {
            renderExpress(feedAd, listener)
        }
    }

    private fun renderExpress(feedAd: TTFeedAd, listener: ExpressAdListener) {
        feedAd.setExpressRenderListener(ExpressRenderListener(feedAd, listener))
        feedAd.render()
    }

    /**
     * 销毁所有的广告。
     */
    fun destroyAll() {
        // Every loaded ad is destroyed whether or not its view is still shown, while the
        // FrameLayouts already handed out are left as they are.
        adList.forEach {
            it.destroy()
        }
        adList.clear()
    }

}
