/*
 * Hands out the single AppPreferences instance held by TrayStorage, as a static call for Java
 * callers.
 */
package com.ralvemex.shortplayu.utils

import net.grandcentrix.tray.AppPreferences

/** The app's key-value store (Tray's AppPreferences), shared by every screen. */
object TrayPreferences {
    @JvmStatic
    fun getTray(): AppPreferences = TrayStorage.instance
}
