/*
 * Only the last accepted tap is remembered, so the window counts from that tap. Taps at 0, 300 and
 * 600 ms on one id give false, true, false.
 */
package click

import android.os.SystemClock

/** Tells a repeated tap on the same view within [INTERVAL] ms from a real one. */
object ClickGuard {
    private const val INTERVAL = 500L
    private var lastId: Int? = null
    private var lastTime = 0L

    @JvmStatic
    fun isFastClick(id: Int?): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (id == lastId && now - lastTime < INTERVAL) return true
        lastId = id
        lastTime = now
        return false
    }
}
