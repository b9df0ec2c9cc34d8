/*
 * Fills a ShortVideoPagerView with recommend-feed pages built from VedioBean lists, and each page
 * plays the bean's recommendUrl through its own VideoModel. Selecting the last page fires the
 * load-more listener once. The loading flag then blocks further requests until setNewData or
 * loadMoreComplete clears it. A caller that appends with addData must therefore also call
 * loadMoreComplete, or paging stops.
 */
package com.ralvemex.shortplayu.video.tx

import android.content.Context
import android.util.AttributeSet
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ad.draw.HomeDrawExpressManager
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.mvp.model.VideoMultiItemEntity2
import com.ralvemex.shortplayu.video.tx.adapter.TxRecommendVideoAdapter

/** The recommend feed: one drama per page playing its preview; reaching the last page asks for more. */
class TxRecommendVideoView(context: Context, attrs: AttributeSet?) :
    ShortVideoPagerView<VideoMultiItemEntity2, TxRecommendVideoAdapter>(context, attrs, TxRecommendVideoAdapter(), R.id.tx_video_view) {
    private var loadMoreListener: (() -> Unit)? = null
    /**
     * True from the load-more request until new data or loadMoreComplete arrives.
     */
    private var loading = false

    override fun modelOf(item: VideoMultiItemEntity2) = item.videoModel
    override fun onSelected(position: Int) {
        adapter.setPosition(position)
        // With 12 pages, only selecting position 11 asks for more. With an empty list, data.size -
        // 1 is -1, which no position matches, so nothing is requested.
        if (!loading && position == data.size - 1) {
            loading = true
            loadMoreListener?.invoke()
        }
    }

    /** A page of dramas, and an ad page after it when a draw ad is waiting. */
    private fun toItems(list: List<VedioBean>) = list.map { VideoMultiItemEntity2(1, it, VideoModel(it.recommendUrl)) } +
            listOfNotNull(VideoMultiItemEntity2(3, null, null).takeIf { HomeDrawExpressManager.instance.isReady() })

    fun setNewData(list: List<VedioBean>) {
        loading = false
        setItems(toItems(list), 0)
    }

    fun addData(list: List<VedioBean>) {
        // Each appended batch goes through toItems, so it can end with its own ad page, and ad
        // pages can sit between batches.
        adapter.addData(toItems(list))
    }

    fun loadMoreComplete() {
        loading = false
    }

    fun setOnLoadMoreListener(listener: () -> Unit) {
        loadMoreListener = listener
    }

    fun setOnVideoEndListener(listener: TXVideoBaseView.OnVideoEndListener) {
        adapter.setOnVideoEndListener(listener)
    }

    fun setOnCustomChildClickListener(listener: TxRecommendVideoAdapter.OnCustomChildClickListener) {
        adapter.setOnCustomChildClickListener(listener)
    }
}
