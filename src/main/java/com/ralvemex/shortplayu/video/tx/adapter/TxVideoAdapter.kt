/*
 * Binds a vertical short-video list with three row types, chosen by the entity's item type: 1 is
 * an episode player, 2 is a locked page with VIP and unlock buttons, and 3 hosts a draw ad taken
 * from DrawExpressManager. Every row reads one shared VedioBean for title, cover, collect state
 * and unlock range, so setVedioBean must run before rows bind. Without it, text and covers load
 * from null and the lock and collect parts are skipped. Clicks on the VIP, unlock and collect
 * views all go to one OnCustomChildClickListener with the row's adapter position. The collect
 * click also plays a Lottie animation here.
 */
package com.ralvemex.shortplayu.video.tx.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.IndexList
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.mvp.model.VideoMultiItemEntity
import com.ralvemex.shortplayu.video.tx.TXVideoBaseView
import state.AppState
import app.bootstrap.UserManager
import com.ralvemex.shortplayu.utils.ScreenUtils
import com.ralvemex.shortplayu.ad.draw.DrawExpressManager
import android.widget.FrameLayout

/**
 * Starts with no data; the list comes later through the base adapter's data methods, and each
 * entity's item type picks a layout from the init block.
 */
class TxVideoAdapter : BaseMultiItemQuickAdapter<VideoMultiItemEntity, BaseViewHolder>(null) {
    /**
     * Handed to each video row's TXVideoBaseView when it binds, so rows bound before it is set
     * keep a null listener until they are rebound.
     */
    private var videoEndListener: TXVideoBaseView.OnVideoEndListener? = null
    /**
     * Shared by every row rather than stored per item; only the episode comes from the item
     * itself.
     */
    private var vedioBean: VedioBean? = null
    /**
     * Receives VIP, unlock and collect clicks; when it is null, those clicks do nothing beyond the
     * collect animation.
     */
    private var customChildClickListener: OnCustomChildClickListener? = null

    init {
        // These codes must match the item types that VideoMultiItemEntity reports and the branches
        // in convert; a type with no layout here has nothing to inflate.
        addItemType(1, R.layout.player_item_short_video_play)
        addItemType(2, R.layout.item_block_view)
        addItemType(3, R.layout.item_draw_ad)
    }

    /**
     * ロック画面（VIP ボタンと解除ボタン）をバインドします
     */
    private fun bindVipAndUnlockViews(helper: BaseViewHolder) {
        // The work's cover fills the lock page background.
        Glide.with(context).load(vedioBean?.getCoverImage()).into(helper.getView<ImageView>(R.id.iv_bg))
        val vipView = helper.getView<View>(R.id.vip)
        // Wired whatever isVip returns, since the branches below may show the view to a VIP too.
        vipView.setOnClickListener { v: View? -> onVipClick(helper, v!!) }
        if (!UserManager.getInstance().isVip()) {
            vipView.setVisibility(View.VISIBLE)
        } else {
            vipView.setVisibility(View.GONE)
        }

        val unlockView = helper.getView<View>(R.id.unlock)
        // The local copy lets the null check below smart-cast the mutable property.
        val vedioBean = vedioBean
        if (vedioBean != null) {
            // The unlock title covers a range when several episodes are given per ad: unlockIndex
            // 4 with adGiveVedioNum 3 gives episodes 5-7, and with 1 it gives episode 5 alone. A
            // formatting failure is swallowed and leaves AppState.unlockTitle at its previous
            // value.
            try {
                val text =
                    if (vedioBean.getAdGiveVedioNum() > 1) String.format(
                        "解锁%s·第%d-%d集",
                        vedioBean.getTitle(),
                        vedioBean.getUnlockIndex() + 1,
                        vedioBean.getUnlockIndex() + vedioBean.getAdGiveVedioNum()
                    ) else String.format("解锁%s·第%d集", vedioBean.getTitle(), vedioBean.getUnlockIndex() + 1)
                // Stored in global state rather than on a view, so other code reading AppState
                // sees the title of the most recently bound lock row.
                AppState.unlockTitle = text
            } catch (e: Exception) {
            }
            if (vedioBean.isRecommendVedio) {
                // For recommended works, the unlock view shows only for rows before unlockIndex.
                // These branches override the VIP visibility set above, whatever isVip
                // returned.
                if (helper.adapterPosition < vedioBean.getUnlockIndex()) {
                    unlockView.setVisibility(View.VISIBLE)
                    vipView.setVisibility(View.GONE)
                    // A price of exactly 0.0 shows the text without an amount; otherwise the
                    // price, converted to Float, is put in front, so 6.0 shows as "6.0".
                    helper.getView<TextView>(R.id.adrunlock_tv)
                        .setText(if (AppState.unlockPrice == 0.0) "解锁后续剧集" else AppState.unlockPrice.toFloat()
                            .toString() + "元解锁后续剧集")
                } else {
                    unlockView.setVisibility(View.GONE)
                    vipView.setVisibility(View.VISIBLE)
                    helper.getView<TextView>(R.id.adrunlock_tv)
                        .setText(if (AppState.unlockPrice == 0.0) "解锁后续剧集" else AppState.unlockPrice.toFloat()
                            .toString() + "元解锁后续剧集")
                }
            } else {
                unlockView.setVisibility(View.GONE)
                vipView.setVisibility(View.VISIBLE)
                helper.getView<TextView>(R.id.adrunlock_tv)
                    .setText(if (AppState.unlockPrice == 0.0) "解锁后续剧集" else AppState.unlockPrice.toFloat()
                        .toString() + "元解锁后续剧集")
            }
            // Runs on every branch above, so the unlock view is given text and a click handler
            // even when it is hidden; the view must be a TextView for this cast.
            helper.getView<TextView>(R.id.unlock).setText("查看激励视频")
            helper.getView<View>(R.id.unlock).setOnClickListener { v: View? -> onUnlockClick(helper, v!!) }
        }
    }

    private fun onVipClick(helper: BaseViewHolder, view: View) {
        val listener = customChildClickListener
        // adapterPosition can be RecyclerView.NO_POSITION (-1) if the row was removed or the data
        // changed before layout, and it is passed on unchecked.
        listener?.onCustomChildClick(view, helper.adapterPosition)
    }

    private fun onUnlockClick(helper: BaseViewHolder, view: View) {
        val listener = customChildClickListener
        listener?.onCustomChildClick(view, helper.adapterPosition)
    }

    /**
     * The episode number comes from the item, while the title, cover and collect state come from
     * the shared VedioBean.
     */
    private fun bindVideoItem(helper: BaseViewHolder, vedio: IndexList.VedioEpisodeBean?) {
        val vedioBean = vedioBean

        helper.setText(R.id.title_tv, vedioBean?.getTitle())
        helper.setText(R.id.info_tv, "第" + vedio?.vedioIndex + "集")
        // The cover skips Glide's memory cache but keeps the source and transformed images on
        // disk. The target ImageView is looked up inside the player view.
        Glide.with(context).load(vedioBean?.getCoverImage())
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .into(
                helper.getView<TXVideoBaseView>(R.id.tx_video_base_view).findViewById<ImageView>(R.id.iv_cover)
            )

        if (vedioBean != null) {
            if (vedioBean.isRecommendVedio) {
                // おすすめ作品ではお気に入りを非表示にする
                helper.getView<LinearLayout>(R.id.ll_collect).setVisibility(View.GONE)
            } else {
                // お気に入りボタン
                helper.getView<LinearLayout>(R.id.ll_collect).setVisibility(View.VISIBLE)
                // Concatenating with an empty string turns the count into text for setText.
                helper.setText(R.id.zan_num_tv, "" + vedioBean.getHot())
                // A collect value of 0 shows the first collect animation; any other value shows
                // the cancel animation. Neither one plays.
                if (vedioBean.getCollect() == 0) {
                    showCollectFrame(helper.getView<LottieAnimationView>(R.id.zan_iv))
                } else {
                    showCancelCollectFrame(helper.getView<LottieAnimationView>(R.id.zan_iv))
                }
                helper.getView<LinearLayout>(R.id.ll_collect).setOnClickListener { v: View? ->
                    onCollectClick(
                        helper,
                        vedioBean,
                        v!!
                    )
                }
            }
        }


        helper.getView<TXVideoBaseView>(R.id.tx_video_base_view).setOnVideoEndListener(videoEndListener)
    }

    /**
     * The listener runs first, and the collect state is read after it. The animation then picks
     * the same asset that the bind step would pick for that value.
     */
    private fun onCollectClick(helper: BaseViewHolder, vedioBean: VedioBean, view: View) {
        val listener = customChildClickListener
        listener?.onCustomChildClick(view, helper.adapterPosition)
        val collect = vedioBean.getCollect()
        val zanAnim = helper.getView<LottieAnimationView>(R.id.zan_iv)
        if (collect == 0) {
            playCollectAnimation(zanAnim)
        } else {
            playCancelCollectAnimation(zanAnim)
        }
    }

    /**
     * The empty drawable is set at once and stays blank until the composition loads
     * asynchronously. The callback then sets the images folder, loads the composition and plays it
     * once.
     */
    private fun playCancelCollectAnimation(zanAnim: com.airbnb.lottie.LottieAnimationView) {
        val drawable = com.airbnb.lottie.LottieDrawable()
        com.airbnb.lottie.LottieCompositionFactory.fromAsset(context, "home_cancel_collect.json")
            .addListener { composition -> onCancelCollectAnimationReady(drawable, composition) }
        zanAnim.setImageDrawable(drawable)
    }

    private fun onCancelCollectAnimationReady(drawable: com.airbnb.lottie.LottieDrawable, composition: LottieComposition) {
        drawable.setImagesAssetsFolder("images/")
        drawable.setComposition(composition)
        drawable.loop(false)
        drawable.playAnimation()
    }

    private fun playCollectAnimation(zanAnim: com.airbnb.lottie.LottieAnimationView) {
        val drawable = com.airbnb.lottie.LottieDrawable()
        com.airbnb.lottie.LottieCompositionFactory.fromAsset(context, "home_collect.json")
            .addListener { composition -> onCollectAnimationReady(drawable, composition) }
        zanAnim.setImageDrawable(drawable)
    }

    private fun onCollectAnimationReady(drawable: com.airbnb.lottie.LottieDrawable, composition: LottieComposition) {
        drawable.setImagesAssetsFolder("images/")
        drawable.setComposition(composition)
        drawable.loop(false)
        drawable.playAnimation()
    }

    /**
     * Works like the play variants but never calls playAnimation, so the view holds the
     * composition's initial frame as a static icon.
     */
    private fun showCancelCollectFrame(zanAnim: com.airbnb.lottie.LottieAnimationView) {
        val drawable = com.airbnb.lottie.LottieDrawable()
        com.airbnb.lottie.LottieCompositionFactory.fromAsset(context, "home_cancel_collect.json")
            .addListener { composition -> onCancelCollectFrameReady(drawable, composition) }
        zanAnim.setImageDrawable(drawable)
    }

    private fun onCancelCollectFrameReady(drawable: com.airbnb.lottie.LottieDrawable, composition: LottieComposition) {
        drawable.setImagesAssetsFolder("images/")
        drawable.setComposition(composition)
    }

    private fun showCollectFrame(zanAnim: com.airbnb.lottie.LottieAnimationView) {
        val drawable = com.airbnb.lottie.LottieDrawable()
        com.airbnb.lottie.LottieCompositionFactory.fromAsset(context, "home_collect.json")
            .addListener { composition -> onCollectFrameReady(drawable, composition) }
        zanAnim.setImageDrawable(drawable)
    }

    private fun onCollectFrameReady(drawable: com.airbnb.lottie.LottieDrawable, composition: LottieComposition) {
        drawable.setImagesAssetsFolder("images/")
        drawable.setComposition(composition)
    }

    /**
     * ビデオの再生が終了したときのリスナーを設定します
     *
     * @param videoEndListener コールバック
     */
    fun setVideoEndListener(videoEndListener: TXVideoBaseView.OnVideoEndListener) {
        this.videoEndListener = videoEndListener
    }

    /**
     * 表示中の作品データを設定します
     *
     * @param vedioBean 作品データ
     */
    fun setVedioBean(vedioBean: VedioBean) {
        this.vedioBean = vedioBean
    }

    /**
     * ビュータイプに応じてデータをバインドします
     *
     * @param helper ビューホルダー
     * @param item   データ
     */
    override fun convert(helper: BaseViewHolder, item: VideoMultiItemEntity) {
        when (helper.itemViewType) {
            1 -> // アイテム1：動画
                bindVideoItem(helper, item.video)
            2 -> // アイテム2：ロックタイプ
                bindVipAndUnlockViews(helper)
            // If takeAd returns null the row is left untouched, so a reused holder keeps whatever
            // it showed before.
            3 -> DrawExpressManager.instance.takeAd()?.let { ad ->
                ScreenUtils.removeFromParent(ad)
                (helper.itemView as FrameLayout).run {
                    removeAllViews()
                    addView(ad)
                }
            }
        }
    }

    /**
     * ビューがウィンドウからデタッチされたとき、視聴中のエピソードであれば再生を止めます
     *
     * @param holder ビューホルダー
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.itemViewType == 1) {
            val vedioBean = vedioBean
            // Only the row whose episode index equals getSeeIndex is paused and released on
            // detach; other video rows keep their player state. After the list is replaced the
            // row's old position may lie past the new list or on an ad page: no episode there.
            if (vedioBean != null && vedioBean.getSeeIndex() == data
                    .getOrNull(holder.layoutPosition)?.video
                    ?.getVedioIndex()
            ) {
                // Playback is paused before the player is released.
                holder.getView<TXVideoBaseView>(R.id.tx_video_base_view).pausePlay()
                holder.getView<TXVideoBaseView>(R.id.tx_video_base_view).release()
            }
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        if (holder.itemViewType == 1) {
            // Cancels any pending cover load and frees the image, so a recycled row does not
            // receive a late cover meant for its former position; getView finds iv_cover nested
            // inside the player view.
            Glide.with(context).clear(holder.getView<View>(R.id.iv_cover))
        }
    }

    /**
     * One callback serves the VIP, unlock and collect views; callers tell them apart by the
     * clicked view's id.
     */
    interface OnCustomChildClickListener {
        fun onCustomChildClick(view: View, position: Int)
    }

    fun setCustomChildClickListener(customChildClickListener: OnCustomChildClickListener) {
        this.customChildClickListener = customChildClickListener
    }
}
