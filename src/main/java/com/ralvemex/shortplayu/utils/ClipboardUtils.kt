/*
 * Puts the given text on the system clipboard as a plain-text clip labelled "text", replacing what
 * was there. It uses the application context, so it can be called without an activity.
 */
package com.ralvemex.shortplayu.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.ralvemex.shortplayu.MintsApplication

object ClipboardUtils {
    @JvmStatic
    fun copyText(text: String?) {
        val clipboard = MintsApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
