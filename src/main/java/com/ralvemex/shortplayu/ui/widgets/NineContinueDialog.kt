/*
 * Shows a centered dialog giving count, the number of views still needed, with count tinted red.
 * Cancelling, outside taps and Back are all disabled. The close icon dismisses the dialog, and the
 * next button goes to listener, which first receives the dialog through setDialog so it can
 * dismiss it.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.utils.SpanUtils

class NineContinueDialog(
    activity: Activity,
    count: Int,
    listener: DialogListener
) : Dialog(activity, R.style.dialog) {

    private val lp: WindowManager.LayoutParams

    init {
        setContentView(R.layout.dialog_nine_continue)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimFade
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            }
            false
        }
        val tvText: TextView = findViewById(R.id.tv_nine_text)
        val tvNext: TextView = findViewById(R.id.tv_nine_next)
        val tvClose: ImageView = findViewById(R.id.tv_nine_close)
        tvText.text = SpanUtils().append("再看").append("$count").setForegroundColor(context.resources.getColor(R.color.red)).append("次即可抽奖").create()
        // Hands over the dialog before wiring the click, so the listener already holds it when
        // next is tapped.
        listener.setDialog(this)
        tvNext.setOnClickListener(listener)
        tvClose.setOnClickListener { dismiss() }

    }
}
