/*
 * Shows a centered dialog that cannot be cancelled and displays a cash amount with a countdown on
 * a text view, while the button's clicks go to the supplied listener. The countdown length comes
 * from getShowTime, which reads AppState.lastShowTime and may reset it, so dialogs opened within
 * the same hour count down against one shared deadline. dismiss stops and clears the timer before
 * closing.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.utils.CountDownTextTimer
import state.AppState

class VipPayCancelDialog(
    val activity: Activity, val cash: Double, private val listener: DialogListener
) : Dialog(activity, R.style.dialog) {
    private var milliCountDownTimer: CountDownTextTimer? = null
    private val lp: WindowManager.LayoutParams

    init {
        setContentView(R.layout.dialog_vip_pay_cancel)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimFade
        this.window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it, so back never closes the dialog.
        setOnKeyListener { dialog, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        findViewById<View>(R.id.iv_back).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel_cash).text = "${cash}元"
        listener.setDialog(this)
        val btn: View = findViewById(R.id.btn)
        btn.setOnClickListener(listener)
        milliCountDownTimer = CountDownTextTimer(getShowTime(),findViewById<TextView>(R.id.tv_count_down))
        milliCountDownTimer!!.start()
    }

    override fun dismiss() {
        // The timer stops first; while the activity is finishing, this then returns early.
        milliCountDownTimer?.cancel()
        milliCountDownTimer = null
        if (activity.isFinishing) {
            return
        }
        super.dismiss()
    }

    fun getShowTime():Long{
        var remainingTime: Long
        val currentTime = System.currentTimeMillis()
        var lastShowTime = AppState.lastShowTime
        // Whole elapsed minutes under 60 leave the rest of the hour, e.g. 20 minutes since
        // lastShowTime gives 40. Otherwise a new hour starts now at 59 minutes. Integer division
        // truncates, so 59.9 minutes counts as 59 and leaves 1.
        if ((currentTime - lastShowTime) / 1000 / 60 < 60) {
            remainingTime =
                60 - ((currentTime - lastShowTime) / 1000 / 60)
        } else {
            lastShowTime = currentTime
            remainingTime = 60 - 1
            AppState.lastShowTime = lastShowTime
        }
        // For example, 40 minutes becomes 2,400,000 ms.
        return remainingTime * 60 * 1000 //将分钟转换为毫秒

    }


}
