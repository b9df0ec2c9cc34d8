/*
 * Builds a slot for one ad, sized to the current activity's screen, loads it through the SDK and
 * renders the first ad returned. Only a successful render reaches the caller, wrapped in a fresh
 * FrameLayout. Load errors, an empty list and render failures are only logged, so in those cases
 * the caller gets no call at all. The show listener reports eCPM with adType 1.
 */
package com.ralvemex.shortplayu.ad.draw

import android.view.View
import android.widget.FrameLayout
import app.bootstrap.EventReporter
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.utils.ActivityLifecycleTracker
import com.ralvemex.shortplayu.utils.LogUtils
import com.ralvemex.shortplayu.utils.ScreenUtils

/**
 * Loads one full-page feed ad for a player's ad page and hands it over rendered, in its own
 * container; its eCPM is reported when it shows.
 */
internal fun loadDrawAd(rendered: (TTFeedAd, FrameLayout) -> Unit) {
    // The current activity both sizes the slot and creates the native loader, so call this while a
    // screen is up.
    val activity = ActivityLifecycleTracker.getCurrentActivity()
    val slot = AdSlot.Builder().setCodeId("102960079")
        .setImageAcceptedSize(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity))
        .setAdCount(1).build()
    TTAdSdk.getAdManager().createAdNative(activity).loadFeedAd(slot, object : TTAdNative.FeedAdListener {
        override fun onError(code: Int, message: String?) {
            LogUtils.logError("DrawAd", "gromore draw信息流--> load error $code, $message")
        }

        override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
            // A null or empty list ends the load here without calling rendered.
            val ad = ads?.firstOrNull() ?: return
            ad.setExpressRenderListener(object : MediationExpressRenderListener {
                override fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean) {
                    val layout = FrameLayout(MintsApplication.getContext())
                    ad.adView?.let {
                        // A View can have only one parent, so it is detached first; otherwise
                        // addView would throw.
                        ScreenUtils.removeFromParent(it)
                        layout.addView(it)
                    }
                    // rendered still receives the layout, empty, when adView is null.
                    rendered(ad, layout)
                }

                override fun onRenderFail(view: View?, msg: String?, code: Int) {
                    LogUtils.logError("DrawAd", "gromore draw信息流--> render fail $code, $msg")
                }

                override fun onAdClick() {}

                override fun onAdShow() {
                    ad.mediationManager?.showEcpm?.ecpm?.let {
                        EventReporter.getInstance().report(hashMapOf("adType" to "1", "cpmFen" to it))
                    }
                }
            })
            ad.render()
        }
    })
}
