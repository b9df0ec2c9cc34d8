/*
 * Binds a list with two item types: type 1 is a video page and type 3 shows an ad view taken from
 * HomeDrawExpressManager. For video items, bindVideo fills in the episode texts, loads the cover
 * with Glide, and shows a still collect or uncollect Lottie frame chosen from video.collect. It
 * also sets click handlers that play the matching animation and then hand the click to the
 * OnCustomChildClickListener set by the host. The host also sets the video-end listener and the
 * current position. When a video item detaches, that position decides whether its player keeps
 * running, and recycled video items have their cover load cleared.
 */
package com.ralvemex.shortplayu.video.tx.adapter

import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.mvp.model.VideoMultiItemEntity2
import com.ralvemex.shortplayu.video.tx.TXVideoBaseView
import com.ralvemex.shortplayu.utils.ScreenUtils
import com.ralvemex.shortplayu.ad.draw.HomeDrawExpressManager
import android.widget.FrameLayout

class TxRecommendVideoAdapter :
    BaseMultiItemQuickAdapter<VideoMultiItemEntity2, BaseViewHolder>(null) {

    /**
     * Index into data of the current item, set through setPosition. onViewDetachedFromWindow reads
     * data[position], so it must be a valid index whenever a video item detaches.
     */
    private var position: Int = 0
    private var onVideoEndListener: TXVideoBaseView.OnVideoEndListener? = null
    private var onCustomChildClickListener: OnCustomChildClickListener? = null

    init {
        // Type 1 is bound as a video item, type 3 as an ad page.
        addItemType(1, R.layout.item_tx_video)
        addItemType(3, R.layout.item_draw_ad)
    }

    override fun convert(helper: BaseViewHolder, item: VideoMultiItemEntity2) {
        val type = helper.itemViewType
        if (type == 1) {
            bindVideo(helper, item.video)
        } else if (type == 3) {
            // takeAd may return null, and then the item keeps whatever it showed before.
            HomeDrawExpressManager.instance.takeAd()?.let { ad ->
                ScreenUtils.removeFromParent(ad)
                (helper.itemView as FrameLayout).run {
                    // A recycled ad holder may still hold an older ad view.
                    removeAllViews()
                    addView(ad)
                }
            }
            // Runs on every ad bind, whether or not an ad was taken, so the next ad item has one
            // to take.
            HomeDrawExpressManager.instance.preload()
        }
    }

    private fun bindVideo(helper: BaseViewHolder, video: VedioBean?) {
        // Example: completeStatus 0 with vedioTotal 30 gives "共30集 已完结". Any other status, or a
        // null video, gives "共30集 更新中".
        val completed = video?.completeStatus == 0
        helper
            .setText(
                R.id.tv_setting,
                "共" + (if (completed) {
                    "${video?.vedioTotal}集 已完结"
                } else {
                    "${video?.vedioTotal}集 更新中"
                })
            )
            .setText(R.id.username_tv, video?.title)
            .setText(R.id.usertitle_tv, "第${video?.recommendIndex}集")

        // The cover ImageView sits inside the TXVideoBaseView, so it is looked up through that
        // view.
        val poster: ImageView = helper.getView<TXVideoBaseView>(R.id.tx_video_view)
            .findViewById(R.id.iv_cover)

        // The memory cache is skipped and the disk cache is used for both source and transformed
        // images, so covers come from disk when the list is scrolled back.
        Glide.with(context)
            .load(video?.coverImage)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .into(poster)
        // A null video counts as not collect == 0, so it shows the uncollect frame.
        val isCollect = video != null && video.collect == 0
        if (isCollect) {
            showCollectFrame(helper.getView(R.id.iv_collect))
        } else {
            showCancelCollectFrame(helper.getView(R.id.iv_collect))
        }
        helper.setText(R.id.tv_collect_num, video?.hot)
        helper.getView<View>(R.id.ll_collect).setOnClickListener { v ->
            val collect =
                video != null && video.collect == 0
            val lottiePlay: LottieAnimationView = helper.getView(R.id.iv_collect)
            if (collect) {
                playCollectAnimation(lottiePlay)
            } else {
                playCancelCollectAnimation(lottiePlay)
            }
            // Position is read when the click happens, so the fragment indexes the item's current
            // place in data.
            onCustomChildClickListener?.onCustomChildClick(v, helper.getAdapterPosition())
        }
        helper.getView<View>(R.id.ll_bottom).setOnClickListener {
            v ->
            onCustomChildClickListener?.onCustomChildClick(
                v,
                helper.getAdapterPosition()
            )
        }

        val videoView: TXVideoBaseView = helper.getView(R.id.tx_video_view)
        // The listener is set again on every bind, so a recycled view picks up the current one. It
        // stays null until setOnVideoEndListener is called.
        videoView.setOnVideoEndListener(onVideoEndListener)
    }

    /**
     * The view's drawable is cleared and replaced at once. The composition loads from assets in
     * the background, and its listener sets it and plays once.
     */
    private fun playCancelCollectAnimation(view: LottieAnimationView) {
        view.setImageDrawable(null)
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_cancel_collect.json")
            .addListener { composition -> applyCancelCollectAnimation(lottieDrawable, composition) }
        view.setImageDrawable(lottieDrawable)
    }

    private fun applyCancelCollectAnimation(lottieDrawable: LottieDrawable, composition: LottieComposition) {
        // Folder where Lottie looks for images referenced by the composition.
        lottieDrawable.setImagesAssetsFolder("images/")
        lottieDrawable.setComposition(composition)
        lottieDrawable.loop(false)
        lottieDrawable.playAnimation()
    }


    private fun playCollectAnimation(view: LottieAnimationView) {
        view.setImageDrawable(null)
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_collect.json")
            .addListener { composition -> applyCollectAnimation(lottieDrawable, composition) }
        view.setImageDrawable(lottieDrawable)
    }

    private fun applyCollectAnimation(lottieDrawable: LottieDrawable, composition: LottieComposition) {
        lottieDrawable.setImagesAssetsFolder("images/")
        lottieDrawable.setComposition(composition)
        lottieDrawable.loop(false)
        lottieDrawable.playAnimation()
    }
    /**
     * Same asset as the cancel animation, but the composition is only set and never played, so a
     * still frame is shown on bind.
     */
    private fun showCancelCollectFrame(view: LottieAnimationView) {
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_cancel_collect.json")
            .addListener { composition -> applyCancelCollectFrame(lottieDrawable, composition) }
        view.setImageDrawable(lottieDrawable)
    }

    /**
     * This is the still counterpart of applyCancelCollectAnimation. It uses the same image folder
     * and composition but skips the loop and playAnimation calls.
     */
    private fun applyCancelCollectFrame(lottieDrawable: LottieDrawable, composition: LottieComposition) {
        lottieDrawable.setImagesAssetsFolder("images/")
        lottieDrawable.setComposition(composition)
    }

    /**
     * Still version of the collect animation, used on bind so no animation runs while scrolling.
     */
    private fun showCollectFrame(view: LottieAnimationView) {
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_collect.json")
            .addListener { composition -> applyCollectFrame(lottieDrawable, composition) }
        view.setImageDrawable(lottieDrawable)
    }

    private fun applyCollectFrame(lottieDrawable: LottieDrawable, composition: LottieComposition) {
        lottieDrawable.setImagesAssetsFolder("images/")
        lottieDrawable.setComposition(composition)
    }

    /**
     * Only video items are handled. Their player is stopped unless it is still playing the current
     * item.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val type = holder.itemViewType
        if (type == 1) {
            val videoView: TXVideoBaseView = holder.getView(R.id.tx_video_view)
            // Leave the view running while it still plays the current item's video
            if (data[position].itemType == 1 && videoView.player != null) {
                if (videoView.player.getPlayingPath() == data[position].video!!.recommendUrl) {
                    return
                }
            }
            videoView.stopPlay()
        }
    }

    /**
     * Clearing the Glide request stops an unfinished cover load from landing in the reused view.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        val type = holder.itemViewType
        if (type == 1) {
            Glide.with(context).clear(holder.getView<View>(R.id.iv_cover))
        }
    }

    /**
     * The fragment is expected to keep this in step with the page shown, since detach handling
     * depends on it.
     */
    fun setPosition(position: Int) {
        this.position = position
    }

    fun setOnCustomChildClickListener(onCustomChildClickListener: OnCustomChildClickListener) {
        this.onCustomChildClickListener = onCustomChildClickListener
    }

    /**
     * bindVideo reads this at bind time, so items already bound keep the old listener until they
     * are bound again.
     */
    fun setOnVideoEndListener(onVideoEndListener: TXVideoBaseView.OnVideoEndListener) {
        this.onVideoEndListener = onVideoEndListener
    }

    /**
     * position is the holder's adapter position at the moment of the click.
     */
    interface OnCustomChildClickListener {
        fun onCustomChildClick(v: View, position: Int)
    }
}
