/*
 * Plays one drama's episodes as vertically paged items in SuperShortVideoView and handles locked
 * episodes, ad unlocking, VIP offers, collecting and the ads on the page. readArguments parses the
 * launch bean, and initData attaches the presenter and asks it for the episode list, VIP products
 * and unlock config. The presenter answers through showIndexVideos, showUnlockedIndex and
 * showVipInfo; the first two refill episodes, and buildPlayList turns them into typed pages. Page
 * changes keep seeIndex and currentEpisodeIndex current; the reward-ad unlock reads the episode
 * index. The lifecycle methods pause, resume, reload after a VIP change, post the one-time detail
 * ad and release the player.
 */
package com.ralvemex.shortplayu.video.tx

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.bootstrap.VideoNavigator
import app.bootstrap.UserManager
import app.presenter.VideoDetailPresenter
import app.view.IndexView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ad.AdCallback
import com.ralvemex.shortplayu.ad.AdManager
import com.ralvemex.shortplayu.ad.RewardAdHelper
import com.ralvemex.shortplayu.ad.draw.DrawExpressManager
import com.ralvemex.shortplayu.ad.express.ExpressAdListener
import com.ralvemex.shortplayu.ad.express.ExpressManager
import com.ralvemex.shortplayu.mvp.model.IndexList
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.mvp.model.VideoMultiItemEntity
import com.ralvemex.shortplayu.mvp.model.VipBean
import com.ralvemex.shortplayu.ui.activitys.NineActivity
import com.ralvemex.shortplayu.ui.activitys.RecommendBannerActivity
import com.ralvemex.shortplayu.ui.activitys.VipActivity
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.ui.adapter.VideoEpisodeAdapter
import com.ralvemex.shortplayu.ui.widgets.DetailAdDialog
import com.ralvemex.shortplayu.ui.widgets.VipCountDialog
import com.ralvemex.shortplayu.ui.widgets.DialogListener
import com.ralvemex.shortplayu.ui.widgets.VideoEpisodeDialog
import com.ralvemex.shortplayu.utils.TrayPreferences
import com.ralvemex.shortplayu.video.tx.adapter.TxVideoAdapter
import com.google.gson.Gson
import image.ImageLoader
import click.ClickGuard
import state.AppState

class TxVideoActivity : BaseActivity(), View.OnClickListener, IndexView,
    VideoEpisodeAdapter.OnEpisodeClickListener, TxVideoAdapter.OnCustomChildClickListener {

    /**
     * Kept from the launch bean because showIndexVideos replaces videoBean with the server's
     * vedioMsg; onPageSelected copies these tags back onto videoBean before each
     * VideoNavigator.selectVedio.
     */
    private var orderTags: ArrayList<String>? = null
    private var tip: ArrayList<String>? = null

    /**
     * Parsed from the launch arguments, then replaced by each showIndexVideos. Most paths
     * dereference it with !!, so they rely on it being non-null once the presenter has answered.
     */
    private var videoBean: VedioBean? = null
    private var indexList: IndexList? = null
    /**
     * The source list for buildPlayList; both presenter callbacks clear it and refill it from
     * their reply.
     */
    private var episodes: MutableList<IndexList.VedioEpisodeBean> =
        ArrayList<IndexList.VedioEpisodeBean>()

    /** 是否连播下一部  */
    private var isNextVideo = false

    /** 当前选中分集序号（实际集数）  */
    private var currentEpisodeIndex = 0

    /** 第一次要放第几段，默认第一个  */
    private var seekIndex = 1

    /**
     * Kept so showEpisodeDialog does not open a second dialog while one is showing.
     */
    private var episodeDialog: VideoEpisodeDialog? = null
    private var adDialog: DetailAdDialog? = null
    /**
     * Read once when the activity is constructed; onResume compares it with the live VIP state.
     */
    private var initialVipState = UserManager.instance.isVip
    /**
     * Main-looper handler that only ever holds the delayed detail-ad post, so clearing all its
     * callbacks in onPause drops just that post.
     */
    private val detailAdHandler = Handler(Looper.getMainLooper())
    private var luckyEnabled = false


    /**
     * Created on first use; initData attaches this activity as its view before any request goes
     * out.
     */
    private val videoPresenter: VideoDetailPresenter by lazy { VideoDetailPresenter() }

    override fun getLayoutId(): Int { return R.layout.activity_tx_video }

    /**
     * When VEDIO_NEXT is true, recommendIndex is raised by one so showIndexVideos starts one
     * episode later; for example 3 becomes 4, giving a seekIndex of 3 before clamping. A missing
     * VEDIO_BEAN string leaves videoBean and orderTags null.
     */
    override fun readArguments(bundle: Bundle?) {
        val bean = bundle?.getString("VEDIO_BEAN")
        isNextVideo = bundle?.getBoolean("VEDIO_NEXT", false) ?: false
        val detailBean = Gson().fromJson(bean, VedioBean::class.java)
        videoBean = detailBean
        orderTags = detailBean?.orderTags
        if (isNextVideo && videoBean != null) {
            videoBean?.setRecommendIndex(videoBean!!.recommendIndex + 1)
        }
        super.readArguments(bundle)
    }

    /**
     * attachView runs first so presenter replies have a view. The episode list is only requested
     * when a bean was parsed.
     */
    override fun initData() {
        videoPresenter.attachView(this)
        videoBean?.let { videoPresenter.fetchThirdVideo("" + it.vedioId) }
        initViews()
        videoPresenter.loadVipProducts()
        videoPresenter.loadUnlockConfig()
    }

    override fun showUnlockedIndex(data: IndexList) {
        // The reply lists the drama's episodes anew: they replace the list, and the page on screen
        // (the locked block) shows the first episode just unlocked.
        episodes.clear()
        episodes.addAll(data.list)
        // For example, 10 episodes with 6 unlocked give unlockIndex 6, the bound onEpisodeClick
        // checks against.
        videoBean!!.unlockIndex = episodes.count { !it.isLock }
        val view = findViewById<SuperShortVideoView>(R.id.super_short_video_view)
        // Passing the current position keeps the viewer on the same page while locked items turn
        // into playable ones.
        view.setVideoData(videoBean, buildPlayList(), view.currentPosition)
    }

    /**
     * Only the first product sets the price: payToModel 2 takes oldPrice and any other value takes
     * price. A null or empty list leaves AppState.unlockPrice unchanged.
     */
    override fun showVipInfo(data: VipBean) {
        if (data.list != null && data.list.size > 0) {
            val payToModel = data.list[0].payToModel
            val bean = data.list[0]
            AppState.unlockPrice = if (payToModel == 2) bean.oldPrice else bean.price
        }
    }

    override fun shouldSetBackground(): Boolean { return false }

    /**
     * seekIndex is worked out from the old videoBean before vedioMsg replaces it. Next-video case:
     * recommendIndex 4 with unlockIndex 3 gives 3, which is clamped to 2. Otherwise seeIndex 5
     * gives 4.
     */
    override fun showIndexVideos(indexList: IndexList) {
        if (isNextVideo) {
            seekIndex = videoBean!!.recommendIndex - 1
            if (seekIndex >= videoBean!!.unlockIndex - 1) {
                seekIndex = videoBean!!.unlockIndex - 1
            }
        } else {
            seekIndex = videoBean!!.seeIndex - 1
        }

        // 防 index 越界
        if (seekIndex > videoBean!!.vedioTotal || seekIndex <= 0) {
            // Values above vedioTotal and values of 0 or below both fall back to the first page;
            // seeIndex 1 also ends up here.
            seekIndex = 0
        }

        tip = indexList.tip
        videoBean = indexList.vedioMsg
        this.indexList = indexList
        episodes.clear()
        episodes.addAll(indexList.list)

        // seekIndex is passed as a list position, not an episode number.
        findViewById<SuperShortVideoView>(R.id.super_short_video_view).setVideoData(videoBean, buildPlayList(), seekIndex)
    }

    /**
     * Page types are 1 for an unlocked episode, 2 for a locked one and 3 for the draw-ad page;
     * episode pages carry their bean and a VideoModel of its URL. An empty episode list gives an
     * empty list with no ad page.
     */
    private fun buildPlayList(): List<VideoMultiItemEntity> {
        val list: MutableList<VideoMultiItemEntity> = ArrayList<VideoMultiItemEntity>()
        if (episodes.size > 0) {
            for (vedioEpisodeBean in episodes) {
                val itemEntity: VideoMultiItemEntity = if (vedioEpisodeBean.isLock) {
                    VideoMultiItemEntity(
                        2,
                        vedioEpisodeBean,
                        VideoModel(vedioEpisodeBean.vedioUrl)
                    )
                } else {
                    VideoMultiItemEntity(
                        1,
                        vedioEpisodeBean,
                        VideoModel(vedioEpisodeBean.vedioUrl)
                    )
                }
                list.add(itemEntity)
            }
            // A waiting draw ad gets its page after the last episode (addAdPage adds it once it is ready).
            if (DrawExpressManager.instance.isReady()) list.add(VideoMultiItemEntity(3, null, null))
        }
        return list
    }

    /**
     * Maps a page position to an episode number: an unlocked page gives its vedioIndex, while
     * locked and ad pages, or an empty list, give the position back unchanged.
     */
    private fun toEpisodeIndex(position: Int): Int {
        val currentList =
            findViewById<SuperShortVideoView>(R.id.super_short_video_view).data
        return if (currentList != null && currentList.size > 0) {
            if (currentList[position].itemType == 1) {
                currentList[position].video!!.vedioIndex
            } else {
                position
            }
        } else {
            position
        }
    }

    /**
     * Returns the first unlocked page whose vedioIndex matches. If none matches (the episode is
     * locked, or the list is empty), the episode number itself is returned as a position. With
     * vedioIndex 1, 2, 3 at positions 0, 1, 2, episode 3 maps to position 2.
     */
    private fun findPositionOfEpisode(episodeIndex: Int): Int {
        val list =
            findViewById<SuperShortVideoView>(R.id.super_short_video_view).data
        if (list != null && list.size > 0) {
            for (i in list.indices) {
                val item = list[i]
                if (item.itemType == 1 && item.video!!.vedioIndex == episodeIndex) {
                    return i
                }
            }
        }
        return episodeIndex
    }

    /**
     * Ads are preloaded only for non-VIP users. A finished draw-ad load adds the ad page to the
     * view. The header shows the episode total and a status label: completeStatus 0 picks the
     * first label, and any other value, or a null bean, picks the second.
     */
    private fun initViews() {
        if (!UserManager.instance.isVip) {
            ExpressManager.instance.preload()
            DrawExpressManager.instance.preload(object : ExpressAdListener {
                override fun loadSuccess(layout: FrameLayout?) =
                    findViewById<SuperShortVideoView>(R.id.super_short_video_view).addAdPage()

                override fun renderSuccess(layout: FrameLayout?) = false

                override fun loadFail() {}
            })
        }
        findViewById<TextView>(R.id.episode_tv).setText(
            String.format(
                "共%d集  %s",
                videoBean?.vedioTotal,
                if (videoBean != null && videoBean!!.completeStatus == 0) "已完结" else "更新中"
            )
        )

        findViewById<SuperShortVideoView>(R.id.super_short_video_view)
            .setOnCustomChildClickListener(this)

        findViewById<SuperShortVideoView>(R.id.super_short_video_view).setOnPageChangeListener(
            object : SuperShortVideoView.OnPageChangeListener {
                // Ad and locked pages return early, so seeIndex, currentEpisodeIndex and the
                // navigator are not updated for them.
                override fun onPageSelected(position: Int) {
                    // 广告页 或 锁定页：隐藏底部选集栏和抽奖入口，暂停播放
                    if (findViewById<SuperShortVideoView>(R.id.super_short_video_view)
                            .isAdPage(position) ||
                        findViewById<SuperShortVideoView>(R.id.super_short_video_view)
                            .isLockedPage(position)
                    ) {
                        findViewById<FrameLayout>(R.id.fm_bottom).visibility =
                            View.GONE
                        findViewById<LinearLayout>(R.id.ll_lucky).visibility =
                            View.GONE
                        findViewById<SuperShortVideoView>(R.id.super_short_video_view).pausePlay()
                        // Reaching a locked episode, a non-VIP user is shown the VIP offer for a few seconds.
                        if (findViewById<SuperShortVideoView>(R.id.super_short_video_view).isLockedPage(position)
                            && !UserManager.instance.isVip && videoBean != null) {
                            VipCountDialog(this@TxVideoActivity, videoBean!!, null).show()
                        }
                        return
                    }

                    findViewById<FrameLayout>(R.id.fm_bottom).visibility =
                        View.VISIBLE

                    // toEpisodeIndex is computed and passed on, but updateLuckyView only decides
                    // visibility.
                    val epIndex = toEpisodeIndex(position)
                    updateLuckyView(epIndex)

                    val list =
                        findViewById<SuperShortVideoView>(R.id.super_short_video_view)
                            .data
                    // Only unlocked pages get this far in practice. Their episode number becomes
                    // the saved watch point and the num that the unlock ad sends.
                    if (list.size > position && list[position].itemType == 1) {
                        videoBean!!.seeIndex = list[position].video!!.vedioIndex
                        currentEpisodeIndex = list[position].video!!.vedioIndex

                        videoBean!!.orderTags = orderTags
                        VideoNavigator.selectVedio(videoBean!!)
                    }
                }
            })
        findViewById<FrameLayout>(R.id.fm_bottom).setOnClickListener(this)
        findViewById<ImageView>(R.id.close_iv).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_lucky).setOnClickListener(this)
    }

    /**
     * The lucky entry is shown when luckyEnabled is true or the LUCKY_FLAG tray boolean is set.
     * Its image is loaded only when a context is available; otherwise the entry is hidden.
     */
    private fun updateLuckyView(epIndex: Int) {
        val sp = TrayPreferences.getTray()
        val testSwitch = sp.getBoolean("LUCKY_FLAG", false)
        if (luckyEnabled || testSwitch) {
            findViewById<LinearLayout>(R.id.ll_lucky).visibility =
                View.VISIBLE
            val context: Context? = context
            if (context != null) {
                ImageLoader.load(
                    context,
                    R.drawable.ic_nine,
                    findViewById<ImageView>(R.id.iv_lucky_gif)
                )
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_lucky).visibility =
                View.GONE
        }
    }

    /**
     * Shows the reward ad for slot "1". A non-null close map gets vedioId and num added before
     * unlockByAd. A failure after a reward does nothing; before one, it falls back to
     * RewardAdHelper with AdRewardListener, whose close adds only vedioId.
     */
    private fun showUnlockAd() {
        AdManager.instance.showRewardAd(this, "1", object : AdCallback {
            // Set only by onSuccess. It decides in onFail whether the fallback ad is
            // shown.
            private var rewarded = false
            override fun onSuccess() {
                rewarded = true
            }
            override fun onClose(map: HashMap<String, Any>?) {
                if (map != null) {
                    map["vedioId"] = videoBean!!.vedioId
                    map["num"] = currentEpisodeIndex
                    videoPresenter.unlockByAd(map)
                }
            }
            override fun onFail() {
                if (rewarded) return
                RewardAdHelper.showRewardAd(this@TxVideoActivity, "1", AdRewardListener(this@TxVideoActivity))
            }
        })
    }

    /**
     * These keep the local collect flag in step with the server, and the collect click reads it to
     * choose between collecting and cancelling.
     */
    override fun onCollectSuccess() {
        videoBean!!.collect = 1
    }
    override fun onCancelCollectSuccess() {
        videoBean!!.collect = 0
    }
    override fun onCollectFailed() {}
    override fun onUnlockSuccess() {}
    override fun onCancelCollectFailed() {}
    override fun onUnlockFailed() {}

    /**
     * A new dialog is built whenever none is showing, and it starts at the view's realSeeIndex.
     * The episode click comes back through onEpisodeClick.
     */
    private fun showEpisodeDialog() {
        if (episodeDialog == null || !episodeDialog!!.isShowing()) {
            episodeDialog = VideoEpisodeDialog(
                this,
                videoBean,
                EpisodeDialogListener()
            )
            episodeDialog!!.setCurrentIndex(
                findViewById<SuperShortVideoView>(R.id.super_short_video_view).realSeeIndex
            )
            episodeDialog!!.setOnEpisodeClickListener(this@TxVideoActivity)
            episodeDialog!!.show()
        }
    }

    /**
     * Handles buttons inside pages; position is not used. The VIP button passes the video id,
     * third-party id and a detail flag to VipActivity.
     */
    override fun onCustomChildClick(view: View, position: Int) {
        when (view.id) {
            R.id.leave -> {
                this@TxVideoActivity.finish()
            }

            R.id.unlock -> {
                showUnlockAd()
            }

            R.id.vip -> {
                val bundle = Bundle()
                bundle.putString("VEDIO_ID", videoBean!!.vedioId.toString())
                bundle.putString("THIRD_ID", videoBean!!.thirdId)
                bundle.putBoolean("IS_DETAIL", true)
                openActivity(VipActivity::class.java, bundle)
            }

            R.id.ll_collect -> {
                if (videoBean == null) return
                // A collect value of 0 calls collectVideo and any other value calls
                // cancelCollect. onCollectSuccess and onCancelCollectSuccess set the flag to 1 and 0.
                if (videoBean!!.collect == 0) {
                    videoPresenter.collectVideo(videoBean!!.vedioId.toString())
                } else {
                    videoPresenter.cancelCollect(videoBean!!.vedioId.toString())
                }
            }
        }
    }

    /**
     * Episode bar opens the picker. Close opens RecommendBannerActivity and then finishes. The
     * lucky entry opens NineActivity.
     */
    override fun onClick(v: View?) {
        // The click is dropped whenever ClickGuard.isFastClick returns true for this view id.
        if (ClickGuard.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.fm_bottom -> showEpisodeDialog()
            R.id.close_iv -> {
                openActivity(RecommendBannerActivity::class.java)
                finish()
            }
            R.id.ll_lucky -> openActivity(NineActivity::class.java)
        }
    }

    /**
     * Only the next button reacts: it starts the unlock ad and then dismisses the dialog.
     */
    private fun showDetailAd() {
        adDialog = DetailAdDialog(
            context,
            object : DialogListener() {
                override fun onClick(view: View) {
                    if (view.id == R.id.iv_detail_ad_next) {
                        showUnlockAd()
                        adDialog?.dismiss()
                    }
                }
            })
        adDialog!!.show()
    }

    /**
     * Playback is stopped before super.onDestroy and released after it. Then both ad managers are
     * cleared and the presenter is detached.
     */
    override fun onDestroy() {
        findViewById<SuperShortVideoView>(R.id.super_short_video_view).stopPlay()
        super.onDestroy()
        findViewById<SuperShortVideoView>(R.id.super_short_video_view).releasePlay()
        DrawExpressManager.instance.clearAll()
        ExpressManager.instance.destroy()
        videoPresenter.detachView()
    }

    override fun onPause() {
        super.onPause()
        findViewById<SuperShortVideoView>(R.id.super_short_video_view).pausePlay()
        // A detail ad not shown yet is posted again by the next onResume.
        detailAdHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Resuming restarts playback. The VIP reload below reopens the list at the current page
     * position.
     */
    override fun onResume() {
        super.onResume()
        findViewById<SuperShortVideoView>(R.id.super_short_video_view).resumePlay()
        // initialVipState is taken when the activity is created and follows the VIP state once the
        // details are reloaded for it, so only the first resume after the user becomes VIP reloads
        // them. isNextVideo is cleared so showIndexVideos starts from seeIndex.
        if (initialVipState != UserManager.instance.isVip && UserManager.instance.isVip) {
            initialVipState = true
            isNextVideo = false
            seekIndex =
                findViewById<SuperShortVideoView>(R.id.super_short_video_view).currentPosition
            videoBean?.let { videoPresenter.fetchThirdVideo("" + it.vedioId) }
        }
        // The detail ad is posted 300 ms after resume; onPause drops it if it has not shown. It shows
        // only when it is ready, pending and the user is not VIP. pendingDetailAd is cleared once it
        // shows, so it fires once.
        if (AppState.detailAdReady && AppState.pendingDetailAd && !UserManager.instance.isVip) {
            // Posted on the main looper, so showDetailAdDelayed runs on the UI thread.
            detailAdHandler.postDelayed({ showDetailAdDelayed() }, 300)
        }
    }

    /**
     * index counts from 0. With unlockIndex 6, index 7 jumps to the last non-ad page; index 2
     * looks up episode 3 with findPositionOfEpisode.
     */
    override fun onEpisodeClick(index: Int) {
        episodeDialog?.dismiss()
        val list =
            findViewById<SuperShortVideoView>(R.id.super_short_video_view).data
        // index counts from 0. An episode at or beyond unlockIndex jumps to the last list item
        // before the ad page.
        if (index >= videoBean!!.unlockIndex) {
            findViewById<SuperShortVideoView>(R.id.super_short_video_view).scrollToPosition(list.indexOfLast { it.itemType != 3 })
            return
        }
        findViewById<SuperShortVideoView>(R.id.super_short_video_view).scrollToPosition(findPositionOfEpisode(index + 1))
    }

    /**
     * Clearing the pending flag after showing keeps later resumes from posting the ad again.
     */
    private fun showDetailAdDelayed() {
        showDetailAd()
        AppState.pendingDetailAd = false
    }

    /**
     * After the base handling, it dismisses whichever dialog reported the click.
     */
    private class EpisodeDialogListener : DialogListener() {
        override fun onClick(dialog: Dialog?, view: View?) {
            super.onClick(dialog, view)
            dialog?.dismiss()
        }
    }

    /**
     * These helpers give AdRewardListener access to private members of the activity.
     */
    companion object {
        /**
         * Static accessors so AdRewardListener can reach the private bean and presenter of the
         * activity it was given.
         */
        @JvmStatic
        fun getVideoBean(activity: TxVideoActivity): VedioBean? {
            return activity.videoBean
        }

        @JvmStatic
        fun getPresenterOf(activity: TxVideoActivity): VideoDetailPresenter {
            return activity.videoPresenter
        }
    }
}
