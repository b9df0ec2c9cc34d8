/*
 * Caches one loaded draw ad for the player's ad page. preload puts the ad and its FrameLayout on
 * two stacks and sets state to 2, takeAd pops the layout, and clearAll empties both stacks and
 * destroys the ads. isReady gates both preload and takeAd: it first runs updateState, then rejects
 * an ad past the timeout. The listener stored by preload is read when the load completes, so
 * clearAll before then means no loadSuccess is sent.
 */
package com.ralvemex.shortplayu.ad.draw

import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.ralvemex.shortplayu.ad.express.ExpressAdListener
import com.ralvemex.shortplayu.utils.DateFormatter
import java.util.Stack

class DrawExpressManager {
    private val layoutStack = Stack<FrameLayout>()
    private val adStack = Stack<TTFeedAd>()
    // 0：无缓存，2：已拿到广告数据
    private var state = 0
    private var resetPending = false
    private var resetTime = 0L
    private var lastLoadTime = 0L
    private var firstKey = ""
    private var secondKey = ""
    private var thirdKey = ""
    private var pageId = ""
    private var callback: ExpressAdListener? = null

    companion object {
        val instance: DrawExpressManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DrawExpressManager()
        }
    }

    /**
     * 更新缓存状态
     */
    private fun updateState() {
        // Either stack being empty means the ad and layout no longer form a pair. For example,
        // after takeAd pops the only layout, the ad is still on adStack, so the cache is marked
        // empty.
        if (state == 2 && (layoutStack.isEmpty() || adStack.isEmpty())) {
            state = 0
            resetPending = true
            resetTime = System.currentTimeMillis()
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
        updateState()
        callback = null
    }

    /**
     * Loads the ad for the player's ad page, unless one is waiting; it counts as fresh for 50
     * minutes. The callback hears when it is ready.
     */
    fun preload(callback: ExpressAdListener?) {
        this.callback = callback
        // When a fresh ad is cached, this only swaps the listener set above.
        if (isReady()) return
        loadDrawAd { ad, layout ->
            adStack.push(ad)
            layoutStack.push(layout)
            state = 2
            lastLoadTime = System.currentTimeMillis()
            this.callback?.loadSuccess(layout)
        }
    }

    /** The waiting ad's page, handed out once; its ad is released by clearAll. */
    fun takeAd(): FrameLayout? {
        if (!isReady()) return null
        // Only the layout is popped, so the ad stays on adStack for clearAll to destroy.
        // updateState then marks the cache empty, so a second takeAd returns null.
        return layoutStack.pop().also { updateState() }
    }

    fun isReady(): Boolean {
        updateState()
        val isTimeout = DateFormatter.isTimeout(lastLoadTime,50)
        // An expired ad is not removed, only reported as not ready, so the next preload pushes a
        // new pair on top of it.
        if (state != 2 || isTimeout) {
            return false
        } else {
            return true
        }
    }

}
