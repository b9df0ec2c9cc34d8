/*
 * Shows one recommended drama's episode rows in a ShortVideoPagerView: the adapter holds the
 * drama's bean and the view holds the rows. A finished video moves on to the next row, and page
 * changes go to a single listener. Each row's type string decides its state: an "ad" row is
 * locked, and a final "pay" row marks the end. unlockItem turns a locked row into a free episode
 * in place.
 */
package com.ralvemex.shortplayu.video.tx.newrecommend

import android.content.Context
import android.util.AttributeSet
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.mvp.model.VideoMultiItemEntity4
import com.ralvemex.shortplayu.video.tx.ShortVideoPagerView

/** A recommended drama: its free episodes (type 1, "free"), then a locked row ("ad") or the pay row ("pay"). */
class NewSuperShortVideoView(context: Context, attrs: AttributeSet?) :
    ShortVideoPagerView<VideoMultiItemEntity4, NewTxVideoAdapter>(context, attrs, NewTxVideoAdapter(), R.id.tx_video_base_view) {
    private var pageListener: ((Int) -> Unit)? = null

    init {
        // Registered in init, so every video end, the first one included, calls playNext.
        adapter.setVideoEndListener { playNext() }
    }

    override fun modelOf(item: VideoMultiItemEntity4) = item.videoModel
    override fun episodeOf(item: VideoMultiItemEntity4) = item.video
    override fun onSelected(position: Int) {
        pageListener?.invoke(position)
    }

    fun setVideoData(bean: VedioBean?, list: List<VideoMultiItemEntity4>, position: Int) {
        // A null bean keeps the adapter's earlier bean while the rows are still replaced.
        bean?.let { adapter.setVideoBean(it) }
        setItems(list, position)
    }

    fun setOnCustomChildClickListener(listener: NewTxVideoAdapter.OnCustomChildClickListener) {
        adapter.setOnCustomChildClickListener(listener)
    }

    fun setOnPageChangeListener(listener: (Int) -> Unit) {
        pageListener = listener
    }

    /**
     * True only when the row is the last one and is also the pay row. A list that ends in a free
     * or locked row never counts as finished here.
     */
    fun isLastItem(position: Int) = position == data.size - 1 && data[position].type == "pay"
    /**
     * getOrNull makes a position outside the list read as not locked instead of throwing.
     */
    fun isLockedItem(position: Int) = data.getOrNull(position)?.type == "ad"

    /** The locked row at [position] becomes a free episode. */
    fun unlockItem(position: Int) {
        val item = data.getOrNull(position) ?: return
        // Both itemType 1 and type "free" are set. The row then binds as an episode and no longer
        // matches isLockedItem. notifyItemChanged rebinds only that row.
        item.itemType = 1
        item.type = "free"
        adapter.notifyItemChanged(position)
    }
}
