/*
 * Loads one express feed ad for a fixed code id, sized to the screen width, and moves its view
 * into the given frame once the ad has rendered. The error, click, show and render-failure
 * callbacks do nothing, so a failed load, an empty list or a failed render leaves the frame as it
 * was.
 */
package ads

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.ralvemex.shortplayu.utils.ScreenUtils

/** The home tab's banner slot: one express feed ad, shown in the given frame once it renders. */
object AdBannerManager {

    @JvmStatic
    fun showBannerAd(activity: Activity, frame: FrameLayout) {
        // Each call makes a new ad native and a new request, so calling it again replaces the
        // frame's ad only once the new one has rendered.
        TTAdSdk.getAdManager().createAdNative(activity).loadFeedAd(
            AdSlot.Builder().setCodeId("102960081")
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(activity), 0)
                .setAdCount(1).build(),
            object : TTAdNative.FeedAdListener {
                override fun onError(code: Int, message: String?) {}

                override fun onFeedAdLoad(list: List<TTFeedAd>?) {
                    val ad = list?.firstOrNull() ?: return
                    ad.setExpressRenderListener(object : MediationExpressRenderListener {
                        override fun onAdClick() {}
                        override fun onAdShow() {}
                        override fun onRenderFail(view: View?, msg: String?, code: Int) {}
                        override fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean) {
                            val adView = ad.adView ?: return
                            // addView throws on a view that still has a parent, so the ad view is
                            // detached first.
                            ScreenUtils.removeFromParent(adView)
                            // Clearing the frame first keeps it to one ad when the banner is shown
                            // again.
                            frame.removeAllViews()
                            frame.addView(adView)
                        }
                    })
                    ad.render()
                }
            })
    }
}
