/*
 * Binds one episode per cell: its title as the number, a lock image only when lock is true, and a
 * playing image only when playing is true.
 */
package com.ralvemex.shortplayu.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.EpisodeBean

/** One page of the episode chooser: the number, a lock on locked episodes, a mark on the one playing. */
class ItemVideoEpisodeAdapter : BaseQuickAdapter<EpisodeBean, BaseViewHolder>(R.layout.item_item_video_epsiode) {
    override fun convert(holder: BaseViewHolder, item: EpisodeBean) {
        // setGone hides a view when passed true, hence the negations.
        holder.setText(R.id.item_tv, item.title)
            .setGone(R.id.item_iv_lock, !item.lock)
            .setGone(R.id.item_iv_play, !item.playing)
    }
}
