/*
 * Shows a bottom-anchored, full-width dialog of trial rules that cannot be dismissed, with a
 * countdown that gates its confirm button. About 200 ms after construction a countdown starts. Its
 * ticks rewrite the button label, and its finish relabels, restyles, enables and pulses the
 * button, each only while the dialog is showing. Callers fill the two date lines through setText,
 * and clicks on the quit icon and the confirm button go to the shared listener. Dismissing stops
 * the countdown and drops it.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ui.widgets.countdowntimer.CountDownTimerSupport
import com.ralvemex.shortplayu.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.ralvemex.shortplayu.utils.DateFormatter
import com.ralvemex.shortplayu.utils.SpanUtils
import java.util.Date

/**
 * 规则提示
 */
class RuleAgreementDialog(private val context: Context, private val listener: DialogListener) :
    Dialog(context, R.style.dialog) {

    private val lp: WindowManager.LayoutParams
    private val tv_agreement_next: TextView
    private val iv_agreement_quit: ImageView
    private val tv_rule_date1: TextView
    private val tv_rule_date2: TextView
    private var timer: CountDownTimerSupport? = null

    init {
        setContentView(R.layout.dialog_agreement_rule)
        lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)// 是否禁用返回键关闭dialog
        setCanceledOnTouchOutside(false)// 触摸dialog之外的地方是否关闭dialog
        setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        tv_agreement_next = findViewById<TextView>(R.id.tv_agreement_next)!!
        iv_agreement_quit = findViewById<ImageView>(R.id.iv_agreement_quit)!!
        tv_rule_date1 = findViewById<TextView>(R.id.tv_rule_date1)!!
        tv_rule_date2 = findViewById<TextView>(R.id.tv_rule_date2)!!
        iv_agreement_quit.setOnClickListener(listener)
        tv_agreement_next.setOnClickListener(listener)
        // The delayed start runs whether or not the dialog has been shown yet. The isShowing
        // checks in both callbacks keep it from touching the views of a hidden dialog.
        Handler().postDelayed({ startTimer() }, 200)
    }

    override fun dismiss() {
        super.dismiss()
        // Stopping here keeps a running countdown from updating or animating the button after the
        // dialog is gone.
        timer?.stop()
        timer = null
    }

    fun getTimer() = timer

    @SuppressLint("SetTextI18n")
    fun setText(remarks: String, days: Int, amount: Double, title: String) {
        // The second line shows the date that lies days ahead of today, followed by remarks. The
        // first line shows today's date, then the amount and title, with the colour call following
        // that last segment. An amount of 10.0 prints as "10.0", since Kotlin formats a Double
        // with its decimal part.
        tv_rule_date2.setText("${DateFormatter.addDays(Date(), days)}:$remarks")
        SpanUtils.with(tv_rule_date1).append("${DateFormatter.formatDate(Date())}").append(": ")
            .append("${amount}元开启${title}体验").setForegroundColor(context.resources.getColor(R.color.main_mints))
            .create()
    }

    fun setTimer(timer: CountDownTimerSupport?) {
        this.timer = timer
    }

    fun startTimer() {
        // Any earlier countdown is stopped first, so two timers never update the same button.
        if (timer != null) {
            timer!!.stop()
            timer = null
        }
        timer = CountDownTimerSupport(4000, 1000)
        timer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onFinish() {
                if (isShowing) {
                    tv_agreement_next?.text = "立即开通"
                    tv_agreement_next?.setBackgroundResource(R.mipmap.bg_vip_btn)
                    tv_agreement_next?.isEnabled = true
                    // The repeat count of -1 keeps the pulse looping.
                    YoYo.with(Techniques.Pulse).duration(500).repeat(-1).playOn(tv_agreement_next)
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                if (isShowing) {
                    // The division truncates, so 3500 ms left shows 3.
                    tv_agreement_next?.text = "请先阅读试用规则(${millisUntilFinished / 1000})秒"
                }
            }
        })
        timer!!.start()
    }

}
