/*
 * Keeps one splash ad in a process-wide singleton. preload asks the ad SDK to load and render a
 * full-screen splash ad, and the nested load listener stores the rendered ad and moves loadState.
 * show then attaches that ad's view to the caller's container. Callers must run preload, wait for
 * isReady, then call show. show resets loadState to 0 whether it succeeds or fails, so a rendered
 * ad can be shown once before another render succeeds. splashListener records that the ad
 * appeared, reports its eCPM, and forwards the close to the callback from the latest show call.
 */
package ad.splash

import android.app.Activity
import android.widget.FrameLayout
import app.bootstrap.EventReporter
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.ad.AdCallback
import com.ralvemex.shortplayu.utils.LogUtils
import com.ralvemex.shortplayu.utils.ScreenUtils
import java.util.HashMap

object SplashAdManager {
    private var splashAd: CSJSplashAd? = null
    // 1 while a load runs, 2 once a splash ad has rendered and is ready to show
    private var loadState = 0
    /**
     * Set to false at every show call and to true when the SDK reports the ad on screen. Only this
     * object can write it.
     */
    var shown = false
        private set
    /**
     * Replaced on every show call, so a close event reaches whichever callback was passed most
     * recently.
     */
    private var callback : AdCallback? = null

    private val requestInfo: MediationSplashRequestInfo =
        object : MediationSplashRequestInfo("pangle", "889457860", "5565746", "") {

        }


    private val TAG = SplashAdManager::class.java.simpleName



    val splashListener: CSJSplashAd.SplashAdListener = object : CSJSplashAd.SplashAdListener {

        override fun onSplashAdShow(ad: CSJSplashAd?) {
            // Set before the eCPM checks, so it becomes true even when no report is sent.
            shown = true
            LogUtils.logPair(TAG, "gromore 开屏广告-->" + " 6、onAdShow ")
            if (splashAd != null) {
                val csjSplashAd = splashAd!!
                // Each level can be null, so each is checked. A report goes out only when an eCPM
                // value exists, with adType fixed at "0".
                if (csjSplashAd.mediationManager != null && csjSplashAd.mediationManager.showEcpm != null && csjSplashAd.mediationManager.showEcpm.ecpm != null) {
                    val params = HashMap<String, Any>()
                    params["cpmFen"] = csjSplashAd.mediationManager.showEcpm.ecpm
                    params["adType"] = "0"
                    EventReporter.getInstance().report(params)
                }
            }
        }

        override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
            LogUtils.logPair(TAG, "gromore 开屏广告-->" + " 7、onAdDismiss ")
            // The close is forwarded with a null argument. Nothing here resets the ad state, so
            // showing again needs a new preload.
            callback?.onClose(null)
        }

        override fun onSplashAdClick(ad: CSJSplashAd?) {
            LogUtils.logPair(TAG, "gromore 开屏广告-->" + " 7、onAdDismiss ")
        }

    }

    fun isReady(): Boolean {
        return loadState == 2
    }

    fun preload(activity: Activity) {
        LogUtils.logPair(TAG, "gromore 开屏广告-> 1、进入预加载")
        // A preload that arrives while one is running is ignored, so only one request is in
        // flight. A success or failure resets the state and allows a new preload.
        if (loadState == 1) return
        loadState = 1
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(
            AdSlot.Builder()
                .setCodeId("102961425")
                .setImageAcceptedSize(
                    ScreenUtils.getScreenWidth(MintsApplication.getContext()),
                    ScreenUtils.getScreenHeight(MintsApplication.getContext())
                )
                .setMediationAdSlot(
                    MediationAdSlot.Builder().setMediationSplashRequestInfo(requestInfo)
                        .build()
                ).build(),
            SplashLoadListener(),
            5000
        )
    }

    fun show(activity: Activity, view: FrameLayout, adCallback: AdCallback?) {
        this.callback = adCallback
        shown = false
        // Needs both a stored ad and state 2. splashAd is not cleared after a show, so an old ad
        // stays stored, but loadState 0 sends that case to onFail.
        if (splashAd != null && loadState==2){
            LogUtils.logPair(TAG, "gromore 开屏广告-->" + " 准备调用show")
            val ad = splashAd
            if (ad != null) {
                ad.setSplashAdListener(splashListener)
                view.addView(ad.splashView)
            }

        }else {
            LogUtils.logPair(TAG, "gromore 开屏广告-->" + " 准备调用show" + " 失败 mTTSplashAd=" + splashAd+" isLoadSuccess="+loadState)
            adCallback?.onFail()
        }
        // Runs on both branches. A second show without a new render therefore fails, and a load
        // still running (state 1) is reset to 0, so preload may start another.
        loadState = 0

    }

    /**
     * Declared inside the object, so it can write the object's private splashAd and loadState
     * directly. A new instance is made for each preload.
     */
    class SplashLoadListener : TTAdNative.CSJSplashAdListener{
        override fun onSplashRenderSuccess(csjSplashAd: CSJSplashAd?) {
            LogUtils.logPair(
                TAG,
                "gromore 开屏广告-->" + " 3、Gromore  onSplashAdLoadSuccess"
            )
            LogUtils.logPair("SplashNewActivity-->", "333333--> ad show")
            loadState = 2
            splashAd = csjSplashAd
        }

        override fun onSplashRenderFail(csjSplashAd: CSJSplashAd?, csjAdError: CSJAdError?) {
            LogUtils.logError(
                TAG,
                "gromore 开屏广告-->" + " 3、Gromore  onSplashRenderFail  adErrorCode=" + csjAdError?.code + "  "
            )
            // Render or load failure drops back to 0, so show falls through to onFail.
            loadState = 0
        }


        /**
         * Left empty, so loading alone never marks the ad ready. Only onSplashRenderSuccess sets
         * state 2.
         */
        override fun onSplashLoadSuccess(csjSplashAd: CSJSplashAd?) {
        }

        override fun onSplashLoadFail(csjAdError: CSJAdError?) {
            LogUtils.logError(
                TAG,
                "gromore 开屏广告-->" + " 3、Gromore  onSplashLoadFail  adErrorCode=" + csjAdError?.code + "  "
            )
            loadState = 0

        }
    }

}
