/*
 * Binds a two-type short-video list: type 1 is a playable episode row with title, episode number,
 * cover and a collect button, and type 2 is a locked row that offers VIP or reward-video unlocking
 * and hosts an express ad. Series-level data (title, cover, hot count, collect state, unlock
 * range) comes from the one VedioBean given to setVideoBean, while each item supplies only its
 * episode or its type string. Clicks are forwarded to the OnCustomChildClickListener with the
 * adapter position, and the adapter itself only plays the Lottie feedback. When a row detaches,
 * its player is paused and released only if it shows the episode matching seeIndex, and recycling
 * cancels the cover load.
 */
package com.ralvemex.shortplayu.video.tx.newrecommend

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ad.express.ExpressAdListener
import com.ralvemex.shortplayu.ad.express.ExpressManager
import com.ralvemex.shortplayu.mvp.model.IndexList
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.mvp.model.VideoMultiItemEntity4
import com.ralvemex.shortplayu.utils.ScreenUtils
import com.ralvemex.shortplayu.video.tx.TXVideoBaseView
import app.bootstrap.UserManager
import state.AppState

/**
 *
 * 视频列表，适配器
 */
class NewTxVideoAdapter : BaseMultiItemQuickAdapter<VideoMultiItemEntity4, BaseViewHolder>(null) {

    /**
     * These type ids must match the itemType reported by VideoMultiItemEntity4; convert binds
     * nothing for any other type.
     */
    init {
        //将布局文件与VideoMultiItemEntity4中的entity相关联
        addItemType(1, R.layout.player_item_short_video_play)
        addItemType(2, R.layout.item_block_view)
    }

    /**
     * Copied into each type-1 row's player during convert, so rows bound before it is set keep a
     * null listener.
     */
    private var videoEndListener: TXVideoBaseView.OnVideoEndListener? = null
    /**
     * Shared by every row; while null, titles and covers load as null, collect and unlock setup is
     * skipped, and onViewDetachedFromWindow releases nothing.
     */
    private var videoBean: VedioBean? = null
    private var customChildClickListener: OnCustomChildClickListener? = null

    /**
     * Takes effect only for rows bound after this call, because convert hands the value to each
     * player.
     */
    fun setVideoEndListener(videoEndListener: TXVideoBaseView.OnVideoEndListener) {
        this.videoEndListener = videoEndListener
    }

    /**
     * Rows that are already bound keep the old title, cover and collect state until they are bound
     * again.
     */
    fun setVideoBean(videoBean: VedioBean) {
        this.videoBean = videoBean
    }

    override fun convert(holder: BaseViewHolder, item: VideoMultiItemEntity4) {
        when (holder.itemViewType) {
            1 -> {
                val bean: IndexList.VedioEpisodeBean? = item.video
                /**
                 * 如果是视频
                 * 添加cover和标题
                 */
                val videoView: TXVideoBaseView = holder.getView(R.id.tx_video_base_view)
                holder.setText(R.id.title_tv, videoBean?.title)
                // Builds, for example, "第3集" for vedioIndex 3; a null episode gives "第null集".
                holder.setText(R.id.info_tv, "" + '第' + bean?.vedioIndex + '集')
                //封面
                Glide.with(context).load(videoBean?.coverImage).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(videoView.findViewById<ImageView>(R.id.iv_cover))
                // collect == 0 means not yet collected, so the idle frame of the collect animation
                // is shown; any other value shows the cancel animation's frame. The hot count is
                // not changed by clicks.
                videoBean?.let { vedioBean ->
                    if (vedioBean.isRecommendVedio) {
                        holder.getView<LinearLayout>(R.id.ll_collect).visibility = View.GONE
                    } else {
                        holder.getView<LinearLayout>(R.id.ll_collect).visibility = View.VISIBLE
                        holder.setText(R.id.zan_num_tv, "" + vedioBean.hot)
                        if (vedioBean.collect == 0) {
                            showCollectFrame(holder.getView(R.id.zan_iv))
                        } else {
                            showCancelCollectFrame(holder.getView(R.id.zan_iv))
                        }
                        // The listener runs first and collect is read after it returns, so a
                        // listener that flips collect synchronously also changes which animation
                        // plays.
                        holder.getView<LinearLayout>(R.id.ll_collect).setOnClickListener {
                            customChildClickListener?.onItemChildClick(it, holder.adapterPosition)
                            val collect = vedioBean.collect
                            val animationView: LottieAnimationView = holder.getView(R.id.zan_iv)
                            if (collect == 0) {
                                playCollectAnimation(animationView)
                            } else {
                                playCancelCollectAnimation(animationView)
                            }
                        }
                    }
                }
                videoView.setOnVideoEndListener(videoEndListener)
            }
            2 -> {
                // Uses Glide's default caching, unlike the type-1 cover, which skips the memory
                // cache.
                Glide.with(context).load(videoBean?.coverImage).into(holder.getView<ImageView>(R.id.iv_bg))
                val vip: View = holder.getView(R.id.vip)
                // When videoBean is non-null, the type branch below sets vip visibility again, so
                // this result stands only when videoBean is null. The click is wired either way.
                vip.setOnClickListener {
                    customChildClickListener?.onItemChildClick(it, holder.adapterPosition)
                }
                if (!UserManager.getInstance().isVip()) {
                    vip.visibility = View.VISIBLE
                } else {
                    vip.visibility = View.GONE
                }
                val unlock: View = holder.getView(R.id.unlock)
                videoBean?.let { vedioBean ->
                    try {
                        // Writes into global AppState, so each type-2 bind overwrites it. With
                        // unlockIndex 4 and adGiveVedioNum 3 it gives "第5-7集"; with adGiveVedioNum
                        // 1 or less it gives "第5集". A formatting exception is swallowed and leaves
                        // the previous title.
                        AppState.unlockTitle = if (vedioBean.adGiveVedioNum > 1) {
                            String.format("解锁%s·第%d-%d集", vedioBean.title, vedioBean.unlockIndex + 1, vedioBean.unlockIndex + vedioBean.adGiveVedioNum)
                        } else {
                            String.format("解锁%s·第%d集", vedioBean.title, vedioBean.unlockIndex + 1)
                        }
                    } catch (e: Exception) {
                    }
                    // "ad" shows the reward-unlock button and hides VIP; "pay", any other value
                    // and null show VIP and hide unlock. All branches set the same price text,
                    // e.g. unlockPrice 9.9 gives "9.9元解锁后续剧集", and 0.0 gives the plain text.
                    val type = item.type
                    when {
                        "ad" == type -> {
                            vip.visibility = View.GONE
                            unlock.visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.adrunlock_tv).text = if (AppState.unlockPrice != 0.0) AppState.unlockPrice.toFloat().toString() + "元解锁后续剧集" else "解锁后续剧集"
                        }
                        "pay" == type -> {
                            unlock.visibility = View.GONE
                            vip.visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.adrunlock_tv).text = if (AppState.unlockPrice != 0.0) AppState.unlockPrice.toFloat().toString() + "元解锁后续剧集" else "解锁后续剧集"
                        }
                        else -> {
                            unlock.visibility = View.GONE
                            vip.visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.adrunlock_tv).text = if (AppState.unlockPrice != 0.0) AppState.unlockPrice.toFloat().toString() + "元解锁后续剧集" else "解锁后续剧集"
                        }
                    }
                    // Runs only when videoBean is non-null, and it treats the unlock view as a
                    // TextView.
                    holder.getView<TextView>(R.id.unlock).text = "查看激励视频"
                    holder.getView<View>(R.id.unlock).setOnClickListener {
                        customChildClickListener?.onItemChildClick(it, holder.adapterPosition)
                    }
                }
                // Requests an ad on every type-2 bind. The callback holds the holder, so a late
                // result lands in whatever row that holder shows by then.
                ExpressManager.instance.showAd(AdLoadCallback(holder))
            }

            else -> {}
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Only the row showing the episode being watched is stopped. For example, with seeIndex 2,
        // the row whose episode has vedioIndex 2 is paused and released and the others are left
        // playing. If seeIndex and the row's episode index are both null, they also count as
        // equal.
        if (holder.itemViewType == 1) {
            if (videoBean != null) {
                val videoBase = holder.getView<TXVideoBaseView>(R.id.tx_video_base_view)

                //获取播放的对应的位置的index
                val seeIndex = videoBean?.seeIndex

                //获取当前位置的视频 (none where a replaced list no longer reaches the row's old
                // position)
                val video = data.getOrNull(holder.layoutPosition)?.video
                val currVideoIndex = video?.vedioIndex
                if (seeIndex == currVideoIndex) {
                    videoBase.pausePlay()
                    videoBase.release()
                }
            }
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        //当itemView被回收的时候，清除封面图片
        if (holder.itemViewType == 1) {
            // Cancels any pending cover load so a reused holder does not flash or receive the
            // previous row's image.
            Glide.with(context).clear(holder.getView<View>(R.id.iv_cover))
        }
    }

    /**
     * Each call installs a fresh, empty LottieDrawable at once. The asset loads asynchronously,
     * and only on success does the drawable get its composition, with images from the "images/"
     * asset folder, and play once; if loading fails, the view stays blank.
     */
    private fun playCancelCollectAnimation(lottieAnimationView: LottieAnimationView) {
        val drawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_cancel_collect.json")
            .addListener { result ->
                drawable.setImagesAssetsFolder("images/")
                drawable.setComposition(result)
                drawable.loop(false)
                drawable.playAnimation()
            }
        lottieAnimationView.setImageDrawable(drawable)
    }

    private fun playCollectAnimation(lottieAnimationView: LottieAnimationView) {
        val drawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_collect.json")
            .addListener { result ->
                drawable.setImagesAssetsFolder("images/")
                drawable.setComposition(result)
                drawable.loop(false)
                drawable.playAnimation()
            }
        lottieAnimationView.setImageDrawable(drawable)
    }

    /**
     * Loads the same cancel asset as playCancelCollectAnimation but never starts playback, so it
     * serves as the resting state for a collected video.
     */
    private fun showCancelCollectFrame(lottieAnimationView: LottieAnimationView) {
        val drawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_cancel_collect.json")
            .addListener { result ->
                drawable.setImagesAssetsFolder("images/")
                drawable.setComposition(result)
            }
        lottieAnimationView.setImageDrawable(drawable)
    }

    /**
     * Unlike playCollectAnimation, this only sets the composition and makes no further calls
     * on the drawable.
     */
    private fun showCollectFrame(lottieAnimationView: LottieAnimationView) {
        val drawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_collect.json")
            .addListener { result ->
                drawable.setImagesAssetsFolder("images/")
                drawable.setComposition(result)
            }
        lottieAnimationView.setImageDrawable(drawable)
    }

    /**
     * Bound to one holder for its lifetime. Both success callbacks detach the ad container from
     * any earlier parent and make it the only child of ad_frame_layout, then preload the next ad,
     * even when the container is null.
     */
    class AdLoadCallback internal constructor(private val holder: BaseViewHolder) : ExpressAdListener {

        override fun loadSuccess(container: FrameLayout?) {
            if (container != null) {
                ScreenUtils.removeFromParent(container)
                val layAd = holder.getView<FrameLayout>(R.id.ad_frame_layout)
                layAd.removeAllViews()
                layAd.addView(container)
            }
            ExpressManager.instance.preload()
        }

        override fun renderSuccess(container: FrameLayout?): Boolean {
            if (container != null) {
                ScreenUtils.removeFromParent(container)
                val layAd = holder.getView<FrameLayout>(R.id.ad_frame_layout)
                layAd.removeAllViews()
                layAd.addView(container)
            }
            ExpressManager.instance.preload()
            return false
        }

        /**
         * Does nothing on failure, so the frame keeps any ad it already showed.
         */
        override fun loadFail() {}
    }

    /**
     * Receives clicks from ll_collect, vip and unlock. The position comes from
     * holder.adapterPosition, which can be RecyclerView.NO_POSITION (-1) while a row is being
     * removed.
     */
    interface OnCustomChildClickListener {
        fun onItemChildClick(view: View, position: Int)
    }

    /**
     * Read at click time, unlike the video-end listener, so setting it later still reaches rows
     * that are already bound.
     */
    fun setOnCustomChildClickListener(customChildClickListener: OnCustomChildClickListener) {
        this.customChildClickListener = customChildClickListener
    }
}
