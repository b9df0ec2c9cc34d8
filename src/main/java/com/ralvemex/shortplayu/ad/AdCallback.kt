/*
 * Outcome hooks that an ad flow calls back into; the map passed to onClose may be null.
 */
package com.ralvemex.shortplayu.ad

import java.util.HashMap

/**
 * A reward ad's result: shown (or ready), closed with its reward data, or failed.
 */
interface AdCallback {
    fun onSuccess()

    fun onClose(map: HashMap<String, Any>?)

    fun onFail()
}
