/*
 * Binds a multi-type list in which each row is either a group of up to three video cards or an
 * embedded ad view. The base multi-item adapter picks each row's layout from the item type
 * registered in init. convert then sends type 1 rows to bindVideos and type 3 rows to addAdView.
 * Card taps go through the single listener set with setCustomChildClickListener, which receives
 * the tapped card view and its VedioBean.
 */
package com.ralvemex.shortplayu.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.mvp.model.VideoMultiItemEntity3
import com.ralvemex.shortplayu.utils.ScreenUtils
import image.ImageLoader

class NewHotStyleAdapter: BaseMultiItemQuickAdapter<VideoMultiItemEntity3, BaseViewHolder>(null) {
    /**
     * Stays null until setCustomChildClickListener is called; every card handler calls it through
     * ?., so taps before then do nothing.
     */
    private var customChildClickListener: OnCustomChildClickListener? = null

    interface OnCustomChildClickListener {
        /**
         * childView is the tapped card container (item1, item2 or item3), and vedioBean is the
         * list entry last bound to that card.
         */
        fun onCustomChildClick(childView: View, vedioBean:VedioBean?)
    }

    /**
     * Type 1 maps to the three-card row layout and type 3 to the ad container layout; the item's
     * own type value decides which layout a row inflates.
     */
    init {
        addItemType(1, R.layout.item_hot_style_root)
        addItemType(3, R.layout.item_express_ad)
    }

    /**
     * Dispatches on the holder's view type rather than on the item; a holder of any type other
     * than 1 or 3 is left unbound.
     */
    override fun convert(holder: BaseViewHolder, item: VideoMultiItemEntity3) {
        when (holder.itemViewType) {
            1 -> {
                bindVideos(holder, item.videos)
            }
            3 -> {
                addAdView(holder, item.adView)
            }
        }
    }

    /**
     * A null ad view leaves the container untouched, so a recycled holder keeps whatever it showed
     * before.
     */
    private fun addAdView(holder: BaseViewHolder, express: FrameLayout?) {
        if (express != null) {
            // Android's addView throws IllegalStateException for a child that still has a parent,
            // so the ad view is detached first, since it may still sit in a container from an
            // earlier bind.
            ScreenUtils.removeFromParent(express)
            val adLayout = holder.getView<FrameLayout>(R.id.adLayout)
            // Clearing first keeps the container at a single ad when a recycled holder is rebound.
            adLayout.removeAllViews()
            adLayout.addView(express)
        }
    }

    fun setCustomChildClickListener(listener: OnCustomChildClickListener) {
        this.customChildClickListener = listener
    }

    /**
     * Shows the first min(size, 3) entries in slots item1 to item3 and hides the rest; a null list
     * changes nothing. Each card's count label uses the fixed completed text when completeStatus
     * is 0, and otherwise the update text built from vedioTotal, so completeStatus 1 with
     * vedioTotal 40 gives an update text containing 40.
     */
    private fun bindVideos(holder: BaseViewHolder, videoList: List<VedioBean>?) {
        videoList?.let { list ->

            when {
                list.isEmpty() -> {
                    // INVISIBLE rather than GONE keeps each slot's space, so the row keeps its
                    // size even with zero cards.
                    holder.getView<View>(R.id.item1).visibility = View.INVISIBLE
                    holder.getView<View>(R.id.item2).visibility = View.INVISIBLE
                    holder.getView<View>(R.id.item3).visibility = View.INVISIBLE
                }

                // One entry: only item1 is bound, and the hidden slots keep any texts and
                // listeners from an earlier bind while they are invisible.
                list.size == 1 -> {
                    // 显示第一项，隐藏第二、三项
                    holder.getView<View>(R.id.item1).visibility = View.VISIBLE
                    holder.getView<View>(R.id.item2).visibility = View.INVISIBLE
                    holder.getView<View>(R.id.item3).visibility = View.INVISIBLE

                    // 绑定第一项数据
                    holder.getView<View>(R.id.item1).findViewById<TextView>(R.id.tvVedioItemCount).text = if (list[0].completeStatus == 0) "已完结" else "更新至${list[0].vedioTotal}集"
                    // The string template turns a null title into the visible text "null", and the
                    // same holds for vedioDesc on the next line.
                    holder.getView<View>(R.id.item1).findViewById<TextView>(R.id.tvVedioItemTitle).text = "${list[0].title}"
                    holder.getView<View>(R.id.item1).findViewById<TextView>(R.id.tvVedioItemText).text = "${list[0].vedioDesc}"
                    ImageLoader.load(context, list[0].coverImage, holder.getView<View>(R.id.item1).findViewById<ImageView>(R.id.ivVedioItem))
                    // Each rebind replaces this listener, so a recycled card reports the entry of
                    // the row it currently shows.
                    holder.getView<View>(R.id.item1).setOnClickListener { v ->
                        customChildClickListener?.onCustomChildClick(v, list[0])
                    }
                }

                // Two entries: item1 and item2 are bound from list[0] and list[1], and item3 is
                // hidden.
                list.size == 2 -> {
                    // 显示第一、二项，隐藏第三项
                    holder.getView<View>(R.id.item1).visibility = View.VISIBLE
                    holder.getView<View>(R.id.item2).visibility = View.VISIBLE
                    holder.getView<View>(R.id.item3).visibility = View.INVISIBLE

                    // 绑定第一项数据
                    holder.getView<View>(R.id.item1).findViewById<TextView>(R.id.tvVedioItemCount).text = if (list[0].completeStatus == 0) "已完结" else "更新至${list[0].vedioTotal}集"
                    holder.getView<View>(R.id.item1).findViewById<TextView>(R.id.tvVedioItemTitle).text = "${list[0].title}"
                    holder.getView<View>(R.id.item1).findViewById<TextView>(R.id.tvVedioItemText).text = "${list[0].vedioDesc}"
                    ImageLoader.load(context, list[0].coverImage, holder.getView<View>(R.id.item1).findViewById<ImageView>(R.id.ivVedioItem))
                    holder.getView<View>(R.id.item1).setOnClickListener { v ->
                        customChildClickListener?.onCustomChildClick(v, list[0])
                    }

                    // 绑定第二项数据
                    holder.getView<View>(R.id.item2).findViewById<TextView>(R.id.tvVedioItemCount).text = if (list[1].completeStatus == 0) "已完结" else "更新至${list[1].vedioTotal}集"
                    holder.getView<View>(R.id.item2).findViewById<TextView>(R.id.tvVedioItemTitle).text = "${list[1].title}"
                    holder.getView<View>(R.id.item2).findViewById<TextView>(R.id.tvVedioItemText).text = "${list[1].vedioDesc}"
                    ImageLoader.load(context, list[1].coverImage, holder.getView<View>(R.id.item2).findViewById<ImageView>(R.id.ivVedioItem))
                    holder.getView<View>(R.id.item2).setOnClickListener { v ->
                        customChildClickListener?.onCustomChildClick(v, list[1])
                    }
                }

                else -> {
                    // 显示第一、二、三项
                    holder.getView<View>(R.id.item1).visibility = View.VISIBLE
                    // Three or more entries: only indexes 0 to 2 are read, so a list of five shows
                    // its first three and leaves out the last two.
                    holder.getView<View>(R.id.item2).visibility = View.VISIBLE
                    holder.getView<View>(R.id.item3).visibility = View.VISIBLE

                    // 绑定第一项数据
                    holder.getView<View>(R.id.item1).findViewById<TextView>(R.id.tvVedioItemCount).text = if (list[0].completeStatus == 0) "已完结" else "更新至${list[0].vedioTotal}集"
                    holder.getView<View>(R.id.item1).findViewById<TextView>(R.id.tvVedioItemTitle).text = "${list[0].title}"
                    holder.getView<View>(R.id.item1).findViewById<TextView>(R.id.tvVedioItemText).text = "${list[0].vedioDesc}"
                    ImageLoader.load(context, list[0].coverImage, holder.getView<View>(R.id.item1).findViewById<ImageView>(R.id.ivVedioItem))
                    holder.getView<View>(R.id.item1).setOnClickListener { v ->
                        customChildClickListener?.onCustomChildClick(v, list[0])
                    }

                    // 绑定第二项数据
                    holder.getView<View>(R.id.item2).findViewById<TextView>(R.id.tvVedioItemCount).text = if (list[1].completeStatus == 0) "已完结" else "更新至${list[1].vedioTotal}集"
                    holder.getView<View>(R.id.item2).findViewById<TextView>(R.id.tvVedioItemTitle).text = "${list[1].title}"
                    holder.getView<View>(R.id.item2).findViewById<TextView>(R.id.tvVedioItemText).text = "${list[1].vedioDesc}"
                    ImageLoader.load(context, list[1].coverImage, holder.getView<View>(R.id.item2).findViewById<ImageView>(R.id.ivVedioItem))
                    holder.getView<View>(R.id.item2).setOnClickListener { v ->
                        customChildClickListener?.onCustomChildClick(v, list[1])
                    }

                    // 绑定第三项数据
                    holder.getView<View>(R.id.item3).findViewById<TextView>(R.id.tvVedioItemCount).text = if (list[2].completeStatus == 0) "已完结" else "更新至${list[2].vedioTotal}集"
                    holder.getView<View>(R.id.item3).findViewById<TextView>(R.id.tvVedioItemTitle).text = "${list[2].title}"
                    holder.getView<View>(R.id.item3).findViewById<TextView>(R.id.tvVedioItemText).text = "${list[2].vedioDesc}"
                    ImageLoader.load(context, list[2].coverImage, holder.getView<View>(R.id.item3).findViewById<ImageView>(R.id.ivVedioItem))
                    holder.getView<View>(R.id.item3).setOnClickListener { v ->
                        customChildClickListener?.onCustomChildClick(v, list[2])
                    }
                }
            }
        }
    }
}
