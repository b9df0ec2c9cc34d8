/*
 * A centred, full-width dialog that asks to confirm cancelling auto-renew. The back key, a touch
 * outside and cancel do not close it; only its two buttons act. The listener is given this dialog
 * before it is set on the confirm button, so its onClick(Dialog, View) receives the dialog.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import com.ralvemex.shortplayu.R

/**
 * Confirms cancelling auto-renew: the confirm button (dialog_btn_right) goes to the listener, the
 * other one only closes the dialog.
 */
class CancelOrderDialog(activity: Activity, listener: DialogListener) : Dialog(activity, R.style.dialog) {
    init {
        setContentView(R.layout.dialog_cancel_order)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimFade
        // Assigning the attributes back is what applies the new gravity, width and animation to
        // the window.
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for back consumes the key, so back does nothing while the dialog shows.
        setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        listener.setDialog(this)
        findViewById<View>(R.id.dialog_btn_right).setOnClickListener(listener)
        findViewById<View>(R.id.dialog_btn_left).setOnClickListener { dismiss() }
    }
}
