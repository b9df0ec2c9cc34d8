/*
 * Shows a centred, full-width dialog from the dialog_powe2 layout that the user cannot close with
 * Back or an outside touch. Its two text links and two buttons all hand their clicks to the same
 * listener. That listener receives the tapped view, so it has to tell the four apart itself. No
 * shown code here ever dismisses the dialog.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.ralvemex.shortplayu.R

class PowerDialog2(context: Context, private val listener: DialogListener) :
    Dialog(context, R.style.dialog) {

    private val lp: WindowManager.LayoutParams

    private val tv_dialogper_agreement: TextView
    private val tv_dialogper_policy: TextView
    private val btn_dialogper_back: TextView
    private val btn_dialogper_next: TextView

    init {
        setContentView(R.layout.dialog_powe2)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        // The attributes edited above only take effect once they are assigned back to the window.
        window!!.attributes = lp
        setCancelable(false)// 是否禁用返回键关闭dialog
        setCanceledOnTouchOutside(false)// 触摸dialog之外的地方是否关闭dialog
        // Returning true for the Back key consumes both its press and its release before the
        // dialog's own cancel handling sees them.
        setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        tv_dialogper_agreement = findViewById<TextView>(R.id.tv_dialogper_agreement)!!
        tv_dialogper_policy = findViewById<TextView>(R.id.tv_dialogper_policy)!!
        btn_dialogper_back = findViewById<TextView>(R.id.btn_dialogper_back)!!
        btn_dialogper_next = findViewById<TextView>(R.id.btn_dialogper_next)!!
        tv_dialogper_policy.setOnClickListener(listener)
        tv_dialogper_agreement.setOnClickListener(listener)
        btn_dialogper_back.setOnClickListener(listener)
        btn_dialogper_next.setOnClickListener(listener)
    }

}
