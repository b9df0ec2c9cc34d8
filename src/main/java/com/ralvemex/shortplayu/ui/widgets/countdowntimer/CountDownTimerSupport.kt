/*
 * tick is a single Runnable posted on the main looper. start removes any pending tick, resets
 * millisLeft and runs the first tick at once; stop removes the pending tick and leaves millisLeft
 * as it is. With 5000 and 1000, the ticks report 5000, 4000, 3000, 2000 and 1000, then onFinish
 * comes one interval after the last tick.
 */
package com.ralvemex.shortplayu.ui.widgets.countdowntimer

import android.os.Handler
import android.os.Looper

/**
 * A countdown on the main thread that can be stopped and started again: it ticks at once with the
 * whole time left, then every interval with exactly one interval less, and finishes when none is
 * left.
 */
class CountDownTimerSupport(private val millisInFuture: Long, private val countDownInterval: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnCountDownTimerListener? = null
    private var millisLeft = 0L

    private val tick = object : Runnable {
        override fun run() {
            // When the time is not a whole number of intervals, e.g. 2500 by 1000, the ticks
            // report 2500, 1500 and 500, then onFinish follows.
            if (millisLeft <= 0) {
                listener?.onFinish()
                return
            }
            listener?.onTick(millisLeft)
            millisLeft -= countDownInterval
            handler.postDelayed(this, countDownInterval)
        }
    }

    fun setOnCountDownTimerListener(listener: OnCountDownTimerListener) {
        this.listener = listener
    }

    fun start() {
        // Stopping first keeps a restart from leaving two tick chains running.
        stop()
        millisLeft = millisInFuture
        tick.run()
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }
}
