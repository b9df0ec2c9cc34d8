/*
 * Fits the pager to one drama: items carry a video model and an episode, and the adapter's
 * video-end callback moves on to the next page. setVideoData hands the drama to the adapter when
 * there is one, then replaces the list and jumps to a position. Page selections are passed to a
 * single OnPageChangeListener. isAdPage and isLockedPage test an item's type and give false for a
 * position outside the list.
 */
package com.ralvemex.shortplayu.video.tx

import android.content.Context
import android.util.AttributeSet
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.mvp.model.VideoMultiItemEntity
import com.ralvemex.shortplayu.video.tx.adapter.TxVideoAdapter

/** A drama's episodes (type 1), locked blocks (type 2) and ad rows (type 3); an ended episode moves on. */
class SuperShortVideoView(context: Context, attrs: AttributeSet?) :
    ShortVideoPagerView<VideoMultiItemEntity, TxVideoAdapter>(context, attrs, TxVideoAdapter(), R.id.tx_video_base_view) {
    private var pageListener: OnPageChangeListener? = null

    interface OnPageChangeListener {
        fun onPageSelected(position: Int)
    }

    init {
        // playNext moves to the next page, and selecting that page starts its video.
        adapter.setVideoEndListener { playNext() }
    }

    override fun modelOf(item: VideoMultiItemEntity) = item.videoModel
    override fun episodeOf(item: VideoMultiItemEntity) = item.video
    override fun onSelected(position: Int) {
        pageListener?.onPageSelected(position)
    }

    fun setVideoData(bean: VedioBean?, list: List<VideoMultiItemEntity>, position: Int) {
        bean?.let { adapter.setVedioBean(it) }
        setItems(list, position)
    }

    fun setOnCustomChildClickListener(listener: TxVideoAdapter.OnCustomChildClickListener) {
        adapter.setCustomChildClickListener(listener)
    }

    fun setOnPageChangeListener(listener: OnPageChangeListener) {
        pageListener = listener
    }

    fun isAdPage(position: Int) = data.getOrNull(position)?.itemType == 3

    /** An ad page after the last one, once the episodes are in. */
    fun addAdPage() {
        // An empty list, or one that already ends in an ad, is skipped, so repeated calls add a
        // single ad.
        if (data.isNotEmpty() && !isAdPage(data.size - 1)) adapter.addData(VideoMultiItemEntity(3, null, null))
    }
    fun isLockedPage(position: Int) = data.getOrNull(position)?.itemType == 2
}
