/*
 * A full-width dialog anchored to the bottom that shows the auto-renew agreement and slides in
 * with the bottom animation. The back key, a touch outside and cancel do nothing, so it closes
 * only through its listener. The next and quit views share that listener, which receives this
 * dialog through setDialog and tells the two apart by view id.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.ralvemex.shortplayu.R

/**
 * The auto-renew agreement shown before an auto-renewing product is paid: going on
 * (tv_agreement_next) and closing (iv_agreement_quit) both go to the listener.
 */
class PayAgreementDialog(context: Context, listener: DialogListener) : Dialog(context, R.style.dialog) {
    init {
        setContentView(R.layout.dialog_agreement)
        val lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Consumes the back key so the dialog stays open.
        setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        listener.setDialog(this)
        findViewById<View>(R.id.tv_agreement_next).setOnClickListener(listener)
        findViewById<View>(R.id.iv_agreement_quit).setOnClickListener(listener)
    }
}
