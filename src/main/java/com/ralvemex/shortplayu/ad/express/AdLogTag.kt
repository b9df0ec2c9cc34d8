/*
 * One fixed tag string lets all home feed ad logs be filtered together.
 */
package com.ralvemex.shortplayu.ad.express

/** The log tag of the home feed ads. */
object AdLogTag {
    fun getTag(): String = "MainExpressManager"
}
