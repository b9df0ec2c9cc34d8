/*
 * Lazily creates one AppPreferences tied to the application context on first access to instance,
 * then returns that same object on later accesses.
 */
package com.ralvemex.shortplayu.utils

import com.ralvemex.shortplayu.MintsApplication
import net.grandcentrix.tray.AppPreferences

object TrayStorage {
    private var tray: AppPreferences? = null
    val instance: AppPreferences
        get() {
            if (tray == null) tray = AppPreferences(
                MintsApplication.getContext()
            )
                return tray !!
        }
}
