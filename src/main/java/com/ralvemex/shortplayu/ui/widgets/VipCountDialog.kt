/*
 * Centred, fading dialog that cannot be dismissed by the user; it counts down and then closes
 * itself, offers a tap-through to VipActivity and hosts an express ad. Construction starts the
 * countdown, fills the two labels from list, wires the tap and requests an ad whose view is moved
 * into flAd. Both the countdown's end and the tap close the dialog through the overridden dismiss.
 * That dismiss is skipped while the hosting activity is finishing, and otherwise it notifies the
 * optional dismiss callback. Detaching from the window stops the countdown.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ad.express.ExpressAdListener
import com.ralvemex.shortplayu.ad.express.ExpressManager
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.ui.activitys.VipActivity
import com.ralvemex.shortplayu.ui.widgets.countdowntimer.CountDownTimerSupport
import com.ralvemex.shortplayu.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.ralvemex.shortplayu.utils.ScreenUtils

class VipCountDialog(private val activity: Activity, vedioBean: VedioBean, list: ArrayList<String>?) :
    Dialog(activity, R.style.dialog) {

    private val lp: WindowManager.LayoutParams

    private var timer: CountDownTimerSupport? = null

    private val flAd :FrameLayout

    init {
        setContentView(R.layout.dialog_vip_count)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimFade
        window!!.attributes = lp
        setCancelable(false)// 是否禁用返回键关闭dialog
        setCanceledOnTouchOutside(false)// 触摸dialog之外的地方是否关闭dialog
        setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }

        val fm = findViewById<View>(R.id.fm)
        val tvCount = findViewById<TextView>(R.id.text_count)
        val tvLeft = findViewById<TextView>(R.id.tv_dialog_vip_count_left)
        val tvRight = findViewById<TextView>(R.id.tv_dialog_vip_count_right)
        flAd = findViewById(R.id.fl_ad)

        timer = CountDownTimerSupport(3000, 1000)
        timer?.let { timer ->
            timer.setOnCountDownTimerListener(object : OnCountDownTimerListener {
                override fun onFinish() {
                    dismiss()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Integer division of the remaining time, so 2400 ms shows "2".
                    tvCount.text = "${millisUntilFinished / 1000}"
                }

            })
        }

        timer?.start()
        list?.let {
            // With a null list or fewer than two entries, both labels keep their layout text.
            if (list.size >= 2) {
                tvLeft.text = list[0]
                tvRight.text = " " + list[1]
            }
        }

        fm.setOnClickListener {
            Bundle().also {
                // vedioId is stored in its string form under VEDIO_ID, whatever its declared type.
                it.putString("VEDIO_ID", "${vedioBean.vedioId}")
                it.putString("THIRD_ID", vedioBean.thirdId)
                readyGo(activity, VipActivity::class.java, it)
            }
            // The activity is started before dismissing, so the dismiss callback runs after the
            // navigation request.
            this.dismiss()
        }
        showAd()
    }

    private fun readyGo(activity: Activity, clazz: Class<*>, bundle: Bundle?) {
        val intent = Intent(activity, clazz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        activity.startActivity(intent)
    }

    private fun showAd() {
        ExpressManager.instance.showAd(object :ExpressAdListener{
            override fun loadFail() {

            }

            override fun loadSuccess(layout: FrameLayout?) {
                layout?.let {
                    // A view can have only one parent, so the ad layout is detached from any
                    // earlier container, and flAd is cleared before the ad is added. The next ad
                    // is then preloaded.
                    ScreenUtils.removeFromParent(it)
                    flAd.removeAllViews()
                    flAd.addView(layout)
                }
                ExpressManager.instance.preload()

            }

            override fun renderSuccess(layout: FrameLayout?): Boolean {

                layout?.let {
                    ScreenUtils.removeFromParent(it)
                    flAd.removeAllViews()
                    flAd.addView(it)
                }
                ExpressManager.instance.preload()
                return false
            }
        })
    }

    override fun dismiss() {
        // While the activity is finishing, the dialog is not dismissed and the callback is not
        // called.
        if (activity.isFinishing) return
        super.dismiss()
        mOnDialogDismiss?.onDialogDismiss()
    }

    fun getActivity() = activity

    fun getTimer() = timer

    fun setTimer(timer: CountDownTimerSupport?) {
        // Replacing the reference does not stop the previous timer.
        this.timer = timer
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping here keeps onFinish from calling dismiss after the window is gone.
        timer?.stop()
        timer = null
    }

    private var mOnDialogDismiss: OnDialogDismiss? = null
    /**
     * Returns the dialog so the call can be chained, for example with show().
     */
    fun setOnDialogDismiss(onDialogDismiss: OnDialogDismiss): Dialog {
        this.mOnDialogDismiss = onDialogDismiss
        return this
    }

    interface OnDialogDismiss {
        fun onDialogDismiss()
    }
}
