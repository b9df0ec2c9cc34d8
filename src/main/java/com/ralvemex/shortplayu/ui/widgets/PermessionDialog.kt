/*
 * Shows a centered permission prompt with two buttons that both report to listener. The dialog
 * cannot be cancelled by Back or an outside tap, so it stays open until the listener's code
 * dismisses it.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.TextView
import com.ralvemex.shortplayu.R

class PermessionDialog(private val context: Context, private val listener: DialogListener) :
    Dialog(context, R.style.dialog) {

    private val lp: WindowManager.LayoutParams

    private val tv_dialog_per_left: TextView
    private val tv_dialog_per_right: TextView
    private val tv_dialog_permession_title: TextView


    init {
        setContentView(R.layout.dialog_permession)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // Returning true for KEYCODE_BACK swallows both key events.
        setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            }
            false
        }
        tv_dialog_per_left = findViewById(R.id.tv_dialog_per_left)
        tv_dialog_per_right = findViewById(R.id.tv_dialog_per_right)
        tv_dialog_permession_title = findViewById(R.id.tv_dialog_permession_title)
        tv_dialog_per_left.setOnClickListener(listener)
        tv_dialog_per_right.setOnClickListener(listener)
        // On API 30 and later the title is replaced to ask for all-files access as well as
        // storage; older versions keep the layout's own title.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.R) tv_dialog_permession_title.text = "需授权存储空间权限及所有文件权限"
    }
}
