/*
 * A centred, full-width dialog with a title, a body text and two buttons, whose texts and colours
 * callers set after building it. The back key, a touch outside and cancel do not close it, and a
 * click never dismisses it by itself. Both buttons share one DialogListener, which receives this
 * dialog through setDialog and tells the buttons apart by view id, so closing the dialog is up to
 * that listener.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ralvemex.shortplayu.R

/**
 * Asks to agree to an agreement: a title, a text, and two buttons that both go to the listener,
 * which tells them apart by id (dialog_btn_left, dialog_btn_right).
 */
class CustomDialogAgreement(context: Context, listener: DialogListener) : Dialog(context, R.style.dialog) {
    private val titleView: TextView
    private val contentView: TextView
    private val leftView: TextView
    private val rightView: TextView

    init {
        setContentView(R.layout.dialog_main)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimFade
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The back key is consumed here, so it cannot cancel the dialog.
        setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        titleView = findViewById(R.id.dialog_tv_title)
        contentView = findViewById(R.id.dialog_tv_content)
        leftView = findViewById(R.id.dialog_btn_left)
        rightView = findViewById(R.id.dialog_btn_right)
        // setDialog comes before any click can happen, so the listener's onClick receives this
        // dialog rather than null.
        listener.setDialog(this)
        leftView.setOnClickListener(listener)
        rightView.setOnClickListener(listener)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setContent(content: String) {
        contentView.text = content
    }

    fun setLeft(text: String) {
        leftView.text = text
    }

    fun setLeftColor(@ColorRes color: Int) {
        // Takes a colour resource id and resolves it with ContextCompat against this dialog's
        // context.
        leftView.setTextColor(ContextCompat.getColor(context, color))
    }

    fun setRight(text: String) {
        rightView.text = text
    }

    fun setRightColor(@ColorRes color: Int) {
        rightView.setTextColor(ContextCompat.getColor(context, color))
    }
}
