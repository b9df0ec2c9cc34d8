/*
 * Callbacks of CountDownTimerSupport: one per tick with the time left, then one when it finishes.
 */
package com.ralvemex.shortplayu.ui.widgets.countdowntimer

interface OnCountDownTimerListener {
    fun onTick(millisUntilFinished: Long)

    fun onFinish()
}
