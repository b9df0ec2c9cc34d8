/*
 * Shows a centered dialog with the price of a VipBean.ListBean offer. Back is consumed and
 * cancelling is off, so the quit icon and the next button, both sending clicks to listener, are
 * the only ways out; the listener gets the clicked view and must close the dialog itself.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.VipBean
import com.ralvemex.shortplayu.utils.ScreenUtils
import com.ralvemex.shortplayu.utils.SpanUtils

class PayYesDialog(private val context: Context, vipBean: VipBean.ListBean, private val listener: DialogListener) :
    Dialog(context, R.style.dialog) {

    private val lp: WindowManager.LayoutParams

    private val iv_dialog_vip_quit: ImageView
    private val iv_dialog_vip_top: ImageView
    private val tv_dialog_vip_next: TextView
    private val tv_dialog_vip_count: TextView
    private val rl_dialog_vip_bg: RelativeLayout


    init {
        setContentView(R.layout.dialog_payyes)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // Returning true for Back on key down and key up keeps the dialog open.
        setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            }
            false
        }
        iv_dialog_vip_quit = findViewById(R.id.iv_dialog_vip_quit)
        iv_dialog_vip_top = findViewById(R.id.iv_dialog_vip_top)
        tv_dialog_vip_next = findViewById(R.id.tv_dialog_vip_next)
        tv_dialog_vip_count = findViewById(R.id.tv_dialog_vip_count)
        rl_dialog_vip_bg = findViewById(R.id.rl_dialog_vip_bg)

        iv_dialog_vip_quit.setOnClickListener(listener)
        tv_dialog_vip_next.setOnClickListener(listener)

        iv_dialog_vip_top.setImageResource(R.mipmap.ic_vip_pay_top2)

        // A payToModel of 2 shows oldPrice large, with price on a smaller second line: oldPrice 30
        // and price 59 give "30.0 元" over "原价：59.0 元". Otherwise, a price of exactly 0.0 shows the
        // free-trial text, and any other price shows the number followed by " 元", so 19.9 gives
        // "19.9 元".
        tv_dialog_vip_count.text =
            (if (vipBean.payToModel == 2) SpanUtils().append(vipBean.oldPrice.toFloat().toString()).setFontSize(
                ScreenUtils.dipToPxDefault(30)
            ).append(" 元\n").setFontSize(
                ScreenUtils.dipToPxDefault(16)
            ).append("原价：${vipBean.price.toFloat()} 元").setFontSize(
                ScreenUtils.dipToPxDefault(12)
            ) else (if (vipBean.price == 0.0) SpanUtils().append("免费试用")
                else SpanUtils().append("${vipBean.price}")
                .setFontSize(30, true).append(" 元")).setFontSize(16, true)).create()

    }
}
