/*
 * Shows episodes as a list of pages, where each outer row holds one page and lays it out in a
 * nested six-column grid. The nested grid gets its own inner adapter on every bind, and that
 * adapter receives a copy of the page's list. A tap on an episode cell goes out through
 * OnEpisodeClickListener as an index counted over all pages, assuming 30 episodes per page.
 */
package com.ralvemex.shortplayu.ui.adapter

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.EpisodeBean

class VideoEpisodeAdapter :
    BaseQuickAdapter<List<EpisodeBean>, BaseViewHolder>(R.layout.item_video_epsiode) {
    private var listener: OnEpisodeClickListener? = null
    override fun getItemCount(): Int {
        // The count is just the number of pages in data.
        return data.size
    }

    override fun convert(holder: BaseViewHolder, item: List<EpisodeBean>) {
        bindEpisodeList(holder,item)
    }

    private fun bindEpisodeList(holder: BaseViewHolder, item: List<EpisodeBean>) {
        val rvEpisodeList = holder.getView<RecyclerView>(R.id.item_rv)
        // A fresh six-column grid and inner adapter are installed on each bind, replacing whatever
        // a recycled row held.
        rvEpisodeList.layoutManager = GridLayoutManager(context, 6)
        ItemVideoEpisodeAdapter().apply {
            rvEpisodeList.adapter = this
            addChildClickViewIds(R.id.item_tv)
            setOnItemChildClickListener { adapter, view, position ->
                onEpisodeItemClick(
                    holder,
                    this@VideoEpisodeAdapter,
                    adapter,
                    view,
                    position
                )
            }
            // Copying into a new mutable list lets the inner adapter own and change its list
            // without touching the outer page data.
            val list = mutableListOf<EpisodeBean>()
            list.addAll(item)
            setNewInstance(list)
        }
    }

    private fun onEpisodeItemClick(
        holder: BaseViewHolder,
        adapter: VideoEpisodeAdapter,
        episodeAdapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Read at click time, so the page index reflects the row's current position rather than
        // the one at bind.
        val page=holder.adapterPosition
        // Converts to an overall episode index: page 2, cell 5 gives 5 + 2 × 30 = 65.
        adapter.listener?.onEpisodeClick(position+page*30)
    }

    fun setOnEpisodeClickListener(onEpisodeClickListener: OnEpisodeClickListener?) {
        listener = onEpisodeClickListener
    }

    interface OnEpisodeClickListener {
        fun onEpisodeClick(position: Int)
    }
}
