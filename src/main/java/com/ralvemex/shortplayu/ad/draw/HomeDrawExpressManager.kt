/*
 * Caches the next draw ad page for the recommend feed, with the same two-stack layout as the
 * player-page cache but with no listener. The caller polls isReady or takeAd. isReady checks only
 * state and age, so takeAd resets state when it pops the last layout. clearAll empties the stacks
 * but leaves state unchanged.
 */
package com.ralvemex.shortplayu.ad.draw

import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.ralvemex.shortplayu.ad.express.ExpressAdListener
import com.ralvemex.shortplayu.utils.DateFormatter
import java.util.Stack

class HomeDrawExpressManager {
    private val layoutStack = Stack<FrameLayout>()
    private val adStack = Stack<TTFeedAd>()
    // 0：无缓存，2：已拿到广告数据
    private var state = 0
    private var resetPending = true
    private var lastLoadTime = 0L
    private var firstKey = ""
    private var secondKey = ""
    private var thirdKey = ""
    private var pageId = ""
    private var callback: ExpressAdListener? = null

    companion object {
        val instance: HomeDrawExpressManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HomeDrawExpressManager()
        }
    }

    /**
     * 释放所有的View资源。
     */
    fun clearAll() {
        firstKey = ""
        secondKey = ""
        thirdKey = ""
        // 清空布局
        for (frameLayout in layoutStack) {
            frameLayout.removeAllViews()
        }
        layoutStack.clear()
        // 清空广告
        for (ad in adStack) {
            ad.destroy()
        }
        adStack.clear()
        callback = null
    }

    /** Loads the ad for the recommend feed's next ad page, unless one is waiting. */
    fun preload() {
        if (isReady()) return
        // Only the state and timestamp change when the load completes; nobody is notified.
        loadDrawAd { ad, layout ->
            adStack.push(ad)
            layoutStack.push(layout)
            state = 2
            lastLoadTime = System.currentTimeMillis()
        }
    }

    /** The waiting ad's page, handed out once; its ad is released by clearAll. */
    fun takeAd(): FrameLayout? {
        // The isEmpty check covers the case after clearAll, where the stacks are empty but state
        // can still be 2, so isReady may still return true.
        if (!isReady() || layoutStack.isEmpty()) return null
        // Preloads after expiry can leave several layouts. The newest is popped first, and state
        // stays 2 until none remain.
        return layoutStack.pop().also { if (layoutStack.isEmpty()) state = 0 }
    }

    fun isReady(): Boolean {
        val isTimeout = DateFormatter.isTimeout(lastLoadTime,50)
        if (state != 2 || isTimeout) {
            return false
        } else {
            return true
        }
    }

}
