/*
 * A centred, full-width dialog that offers to unlock by a reward ad, with its text taken from
 * AppState.unlockTitle. The next button goes to the listener, which receives this dialog through
 * setDialog; the quit button only dismisses the dialog.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralvemex.shortplayu.R
import state.AppState

/** Offers the player's unlock by a reward ad (R.id.iv_detail_ad_next goes to the listener). */
class DetailAdDialog(context: Context, listener: DialogListener) : Dialog(context, R.style.dialog) {
    init {
        setContentView(R.layout.dialog_detail_ad)
        window!!.attributes = window!!.attributes.apply {
            gravity = Gravity.CENTER
            width = ViewGroup.LayoutParams.MATCH_PARENT
            windowAnimations = R.style.DialogAnimFade
        }
        // setCancelable(false) alone keeps both the back key and a touch outside from closing it.
        setCancelable(false)
        listener.setDialog(this)
        // The text is read once, when the dialog is built, so a later change to unlockTitle does
        // not show in an existing dialog.
        findViewById<TextView>(R.id.tv_detail_ad_unlocktext).text = AppState.unlockTitle
        findViewById<View>(R.id.iv_detail_ad_next).setOnClickListener(listener)
        findViewById<View>(R.id.iv_detail_quit).setOnClickListener { dismiss() }
    }
}
