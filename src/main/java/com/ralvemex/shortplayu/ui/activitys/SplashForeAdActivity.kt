/*
 * The activity hands its root container and a callback to the splash ad manager; whichever comes
 * first, close or fail, finishes the activity.
 */
package com.ralvemex.shortplayu.ui.activitys

import ad.splash.SplashAdManager
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ad.AdCallback
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import java.util.HashMap

/**
 * The splash ad shown when the app comes back from the background, full screen; it closes with the
 * ad, or at once when no ad is ready.
 */
class SplashForeAdActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_gromore_fore

    override fun shouldSetBackground(): Boolean = false

    override fun initView() {
        SplashAdManager.show(this, findViewById(R.id.fl_gromore_root), object : AdCallback {
            // Showing the ad needs no action; the screen simply waits for close.
            override fun onSuccess() {}

            override fun onClose(map: HashMap<String, Any>?) = finish()

            override fun onFail() = finish()
        })
    }
}
