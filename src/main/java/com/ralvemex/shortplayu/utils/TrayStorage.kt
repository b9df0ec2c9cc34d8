package com.ralvemex.shortplayu.utils

import com.ralvemex.shortplayu.MintsApplication
import net.grandcentrix.tray.a_2

object TrayStorage {
    private var tray: a_2? = null
    val instance: a_2
        get() {
            // Built once on first access from the application context, then reused.
            if (tray == null) tray = a_2(
                MintsApplication.getContext()
            )
                return tray !!
        }
}
