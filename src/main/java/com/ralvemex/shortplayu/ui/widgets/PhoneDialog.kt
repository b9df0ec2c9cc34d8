/*
 * Shows a bottom-anchored dialog with a quit icon and two phone entries, all three sending clicks
 * to one listener. It cannot be cancelled by Back or an outside tap and never dismisses itself, so
 * the listener, which gets the clicked view, must tell the three apart and close it.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ralvemex.shortplayu.R

class PhoneDialog(private val context: Context, private val listener: DialogListener) :
    Dialog(context, R.style.dialog) {

    private val lp: WindowManager.LayoutParams

    private val iv_phone_dialog_quit: ImageView
    private val tv_phone_dialog_phone: TextView
    private val tv_phone_dialog_phone2: TextView


    init {
        setContentView(R.layout.dialog_phone)
        lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // Returning true for Back on key down and key up leaves the quit icon's listener as the
        // usual exit.
        setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            }
            false
        }
        iv_phone_dialog_quit = findViewById(R.id.iv_phone_dialog_quit)
        tv_phone_dialog_phone = findViewById(R.id.tv_phone_dialog_phone)
        tv_phone_dialog_phone2 = findViewById(R.id.tv_phone_dialog_phone2)

        iv_phone_dialog_quit.setOnClickListener(listener)
        tv_phone_dialog_phone.setOnClickListener(listener)
        tv_phone_dialog_phone2.setOnClickListener(listener)

    }
}
