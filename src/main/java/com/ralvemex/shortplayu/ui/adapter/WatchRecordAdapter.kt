/*
 * Binds the watch-history list: each row gets a cover, a title, the last episode watched and a
 * favourite toggle. A tap on the toggle reports the row position to OnItemCollectClickListener.
 * The tap also swaps the icon for a one-shot Lottie animation, chosen by the item's current
 * collect value. The rows are grouped by topTabsReamrk, and getTopTabsRemark and isTabStart let
 * callers label each group and find where it starts.
 */
package com.ralvemex.shortplayu.ui.adapter

import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.VedioBean
import image.ImageLoader

class WatchRecordAdapter : BaseQuickAdapter<VedioBean, BaseViewHolder>(R.layout.item_watch_record) {
    private var listener: OnItemCollectClickListener? = null
    override fun convert(holder: BaseViewHolder, item: VedioBean) {
        ImageLoader.load(context, item.coverImage, holder.getView(R.id.image_iv))
        holder.getView<TextView>(R.id.title_tv).text = item.title
        // Reads "观看至第N集", meaning watched up to episode N, with N taken from seeIndex.
        holder.getView<TextView>(R.id.info_tv).text = "观看至第"+item.seeIndex+"集"
        //绑定收藏状态
        if (item.collect==0){
            holder.getView<LottieAnimationView>(R.id.iv_collect).setImageResource(
                R.mipmap.home_collect_img_0
            )
        }else{
            holder.getView<LottieAnimationView>(R.id.iv_collect).setImageResource(
                R.mipmap.home_collect_img_1
            )
        }
        holder.getView<View>(R.id.ll_collect).setOnClickListener { onCollectClick(item,this,holder,it) }
    }

    private fun onCollectClick(
        item: VedioBean,
        watchRecordAdapter: WatchRecordAdapter,
        holder: BaseViewHolder,
        view: View
    ) {
        // Both branches notify the listener the same way; the item's collect value is not changed
        // here, so the branch only picks which animation to play.
        if (item.collect==0){
            // adapterPosition is read at tap time, so it matches the row's current place in the
            // list.
            listener?.onItemCollect(holder.adapterPosition)
            playCollectAnimation(holder.getView(R.id.iv_collect))
        }else{
            listener?.onItemCollect(holder.adapterPosition)
            playCancelCollectAnimation(holder.getView(R.id.iv_collect))
        }
    }

    //取消收藏动画效果
    private fun playCancelCollectAnimation(view: LottieAnimationView) {
        // The drawable is set on the view at once, but the asset is loaded asynchronously, so it
        // only gets a composition and plays once the load listener fires.
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context,"home_cancel_collect.json")
            .addListener {
                composition ->
                lottieDrawable.setImagesAssetsFolder("images/")
                lottieDrawable.setComposition(composition)
                // Plays once, so the view ends on the animation's last frame.
                lottieDrawable.loop(false)
                lottieDrawable.playAnimation()
            }
        view.setImageDrawable(lottieDrawable)
    }

    private fun playCollectAnimation(view: LottieAnimationView) {
        // Same flow as the cancel animation, using the favourite asset instead.
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context,"home_collect.json")
            .addListener {
                composition ->
                lottieDrawable.setImagesAssetsFolder("images/")
                lottieDrawable.setComposition(composition)
                lottieDrawable.loop(false)
                lottieDrawable.playAnimation()
            }
        view.setImageDrawable(lottieDrawable)
    }

    fun getTopTabsRemark(position: Int): String {
        // An empty list gives ""; otherwise position must be a valid index, since data is indexed
        // directly.
        return if (data.size == 0) {
            ""
        } else {
            data[position].topTabsReamrk
        }
    }

    /**
     * Marks the first row of each remark group: remarks [A, A, B] give true, false, true. An empty
     * list or an out-of-range position gives false.
     */
    fun isTabStart(position: Int): Boolean {
        if (data.size==0||position>=data.size){
            return false
        }
        return if (position == 0) {
            true
        } else {
            data[position-1].topTabsReamrk!=data[position].topTabsReamrk
        }
    }

    fun setOnItemCollectClickListener(onItemCollectClickListener: OnItemCollectClickListener){
        listener=onItemCollectClickListener
    }

    interface OnItemCollectClickListener{
        fun onItemCollect(position: Int)
    }
}
