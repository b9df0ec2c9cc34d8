/*
 * A 3x3 prize panel whose eight outer cells form a ring that a highlight overlay travels round.
 * setImgArray fills the cells' text and images in ring order. spin counts the steps to the target,
 * and step moves the overlay one cell every STEP_MS milliseconds until the count runs out, then
 * reports where it stopped. current is kept between spins, so each spin starts from the last
 * prize.
 */
package com.ralvemex.shortplayu.ui.widgets.luckymonkeypanel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.NineListBean
import image.ImageLoader

/**
 * The wheel: eight prizes round the middle of a 3x3 panel. A spin runs the highlight round the
 * panel and stops on the given prize.
 */
class LuckyMonkeyPanelView2(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /** Clockwise from the top left. */
    private val items: List<View>
    private var current = 0

    init {
        View.inflate(context, R.layout.view_lucky_mokey_panel2, this)
        // The ids are listed in ring order, so moving the index by one moves the highlight to the
        // adjacent cell.
        items = listOf(R.id.item1, R.id.item2, R.id.item3, R.id.item6, R.id.item9, R.id.item8, R.id.item7, R.id.item4)
            .map { findViewById(it) }
        highlight(current, true)
    }

    fun setImgArray(list: List<NineListBean.NineBean>?) {
        // Entries beyond eight are ignored; a shorter or null list leaves the remaining cells as
        // they were.
        list?.take(items.size)?.forEachIndexed { i, bean ->
            items[i].findViewById<TextView>(R.id.tv_panel_item_text).text = bean.title
            ImageLoader.load(context, bean.img, items[i].findViewById(R.id.iv_panel_item_pic))
        }
    }

    /** Three rounds, then on to [target]; [onStop] gets the prize's index. */
    fun spin(target: Int, onStop: (Int) -> Unit) {
        // target is an index into the ring. Example: from current 6 to target 2, the steps are 24
        // + (2 - 6 + 8) % 8 = 28, which ends on 2. Adding items.size keeps the modulo from going
        // negative.
        step(items.size * 3 + (target - current + items.size) % items.size, onStop)
    }

    private fun step(left: Int, onStop: (Int) -> Unit) {
        // onStop runs once, after the last step, with the index now highlighted.
        if (left == 0) return onStop(current)
        highlight(current, false)
        current = (current + 1) % items.size
        highlight(current, true)
        // Each step is posted on this view, so a spin runs on the UI thread.
        postDelayed({ step(left - 1, onStop) }, STEP_MS)
    }

    private fun highlight(index: Int, on: Boolean) {
        items[index].findViewById<View>(R.id.overlay).visibility = if (on) VISIBLE else INVISIBLE
    }

    private companion object {
        const val STEP_MS = 60L
    }
}
