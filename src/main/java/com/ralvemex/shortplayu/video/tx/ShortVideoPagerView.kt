/*
 * Wraps a vertical ViewPager2 around a multi-type adapter and keeps at most one video playing, in
 * the selected page's view. Selecting a page releases the old player and tries to start the new
 * page's. If that page's row is not laid out yet, the attach and global layout listeners retry
 * until current is set. setItems resets the selection so a new list always starts playing.
 * Subclasses supply each item's VideoModel and episode and hear about selections through
 * onSelected.
 */
package com.ralvemex.shortplayu.video.tx

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.shortplayu.mvp.model.IndexList

/**
 * A vertical pager of videos: the selected page's video (item type 1) plays in its [TXVideoBaseView]
 * (`videoViewId`), any other page is silent.
 */
abstract class ShortVideoPagerView<T : MultiItemEntity, A : BaseMultiItemQuickAdapter<T, BaseViewHolder>>(
    context: Context, attrs: AttributeSet?, protected val adapter: A, private val videoViewId: Int
) : FrameLayout(context, attrs) {
    private val pager = ViewPager2(context)
    /**
     * ViewPager2's only child is its internal RecyclerView, which is used here for view holders
     * and layout callbacks.
     */
    private val recycler = pager.getChildAt(0) as RecyclerView
    /**
     * -1 means nothing is selected yet, so the first select always runs.
     */
    private var selected = -1
    /**
     * The view whose player is running, or null; null is what lets the layout listeners retry
     * play.
     */
    private var current: TXVideoBaseView? = null

    val data: List<T> get() = adapter.data
    val currentPosition: Int get() = pager.currentItem

    /** The episode shown, counted from 0 (the page itself where it isn't an episode). */
    val realSeeIndex: Int
        get() = data.getOrNull(currentPosition)?.takeIf { it.itemType == 1 }?.let { episodeOf(it) }
            ?.let { it.vedioIndex - 1 } ?: currentPosition

    protected abstract fun modelOf(item: T): VideoModel?
    protected open fun episodeOf(item: T): IndexList.VedioEpisodeBean? = null
    /**
     * Called after play has been tried for the new page.
     */
    protected open fun onSelected(position: Int) {}

    init {
        pager.orientation = ViewPager2.ORIENTATION_VERTICAL
        pager.adapter = adapter
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = select(position)
        })
        recycler.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // The attached row may be the selected one whose view was missing when select ran,
                // so play is tried again.
                if (current == null) play(selected)
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
        // Also retries after every layout pass, which covers rows that appear only once pending
        // adapter updates are applied.
        recycler.viewTreeObserver.addOnGlobalLayoutListener { if (current == null) play(selected) }
    }

    protected fun setItems(items: List<T>, position: Int) {
        // Clearing selected lets the select below run even when the position equals the old one.
        selected = -1
        releasePlay()
        adapter.setList(items)
        scrollToPosition(position)
        // A jump to the page the pager is already on fires no page-selected callback, so select is
        // called directly; if the callback has already selected the page, this call returns early.
        select(pager.currentItem)
    }

    fun scrollToPosition(position: Int) {
        pager.setCurrentItem(position, false)
    }

    private fun select(position: Int) {
        // Drops a repeated callback for the same page.
        if (position == selected) return
        selected = position
        releasePlay()
        play(position)
        onSelected(position)
    }

    /** Plays the page's video once its row is laid out with the current data (else a later layout does). */
    private fun play(position: Int) {
        // While updates are pending, the view holders may still show the old list, so nothing
        // plays; the layout listener retries once the updates are applied.
        if (recycler.hasPendingAdapterUpdates()) return
        // Only items of type 1 play; other pages leave current null.
        val item = data.getOrNull(position)?.takeIf { it.itemType == 1 } ?: return
        val view = recycler.findViewHolderForAdapterPosition(position)?.itemView
            ?.findViewById<TXVideoBaseView>(videoViewId) ?: return
        current = view
        // Each play gets a new player wrapper, and setTXVodPlayer releases any wrapper that view
        // held before.
        view.setTXVodPlayer(TXVodPlayerWrapper(context).apply { setVideoModel(modelOf(item)); initPlayer() })
        view.startPlay()
    }

    /** Moves on to the next page when the video ends. */
    protected fun playNext() {
        // On the last page nothing happens. Otherwise the jump fires onPageSelected, which plays
        // the next page.
        if (currentPosition < data.size - 1) scrollToPosition(currentPosition + 1)
    }

    fun pausePlay() {
        current?.pausePlay()
    }

    fun resumePlay() {
        current?.startPlay()
    }

    fun stopPlay() {
        current?.stopPlay()
    }

    fun releasePlay() {
        // Clearing current lets the layout listeners retry again.
        current?.release()
        current = null
    }
}
