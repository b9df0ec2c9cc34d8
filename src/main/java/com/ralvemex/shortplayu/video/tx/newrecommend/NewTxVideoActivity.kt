/*
 * Plays a recommended series as a vertical feed in NewSuperShortVideoView and lets the viewer
 * unlock locked episodes by watching reward ads. readArguments parses the series bean from JSON,
 * and initData uses it to ask VideoDetailPresenter for the episode list. The presenter calls back
 * into showIndexVideos, which turns the episodes into free, locked and optional trailing pay rows
 * and hands them to the view. Page changes report viewing progress through VideoNavigator. A
 * successful ad close reports the unlock to the presenter and unlocks the row in the view.
 * onResume refetches the list once the user becomes VIP and posts a pending detail ad.
 */
package com.ralvemex.shortplayu.video.tx.newrecommend

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ad.AdCallback
import com.ralvemex.shortplayu.ad.AdManager
import com.ralvemex.shortplayu.ad.RewardAdHelper
import com.ralvemex.shortplayu.ad.express.ExpressManager
import com.ralvemex.shortplayu.mvp.model.IndexList
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.mvp.model.VideoMultiItemEntity4
import com.ralvemex.shortplayu.mvp.model.VipBean
import com.ralvemex.shortplayu.ui.activitys.NineActivity
import com.ralvemex.shortplayu.ui.activitys.VipActivity
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.ui.adapter.VideoEpisodeAdapter
import com.ralvemex.shortplayu.ui.widgets.DetailAdDialog
import com.ralvemex.shortplayu.ui.widgets.DialogListener
import com.ralvemex.shortplayu.ui.widgets.VideoEpisodeDialog
import com.ralvemex.shortplayu.video.tx.VideoModel
import com.google.gson.Gson

import state.AppState
import app.bootstrap.UserManager
import app.bootstrap.VideoNavigator
import app.presenter.VideoDetailPresenter
import click.ClickGuard
import app.view.IndexView

class NewTxVideoActivity : BaseActivity(), View.OnClickListener, IndexView,
    VideoEpisodeAdapter.OnEpisodeClickListener,
    NewTxVideoAdapter.OnCustomChildClickListener {

    private var episodeDialog: VideoEpisodeDialog? = null
    private var detailAdDialog: DetailAdDialog? = null

    /**
     * Series currently shown; showIndexVideos replaces it with the server's copy, and several
     * methods assume it is non-null once episodes have loaded.
     */
    private var vedioBean: VedioBean? = null
    private var indexList: IndexList? = null
    /**
     * Kept apart from vedioBean so onPageChanged can put the tags back after showIndexVideos swaps
     * the bean.
     */
    private var orderTags: ArrayList<String>? = null
    /**
     * Row index of the last item child click; both reward-ad callbacks unlock this row, so an ad
     * started from the detail ad dialog uses whatever row was clicked last (0 if none).
     */
    private var clickPosition = 0
    /**
     * Captured when the activity is constructed and compared in onResume, which sets it once it
     * reloads the episodes for a new VIP.
     */
    private var wasVip = UserManager.getInstance().isVip()
    private val detailAdHandler = Handler(Looper.getMainLooper())

    /**
     * Mirrors indexList.list; row i of the feed is built from episodes[i].
     */
    private var episodes: ArrayList<IndexList.VedioEpisodeBean> = ArrayList()
    private val presenter: VideoDetailPresenter by lazy {
        VideoDetailPresenter()
    }

    /**
     * Start row handed to setVideoData; showIndexVideos always overwrites it before use.
     */
    private var seekIndex = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_new_tx_video
    }

    override fun shouldSetBackground(): Boolean {
        return false
    }

    override fun onCancelCollectFailed() {}
    override fun onCancelCollectSuccess() {}
    override fun onCollectSuccess() {}
    override fun onCollectFailed() {}

    override fun initData() {
        presenter.attachView(this)
        presenter.loadVipProducts()

        // Fetches only if readArguments already produced a bean; with no bean, no episode list is
        // requested.
        vedioBean?.let { presenter.fetchThirdVideo("${it.vedioId}") }
        initViews()
    }

    override fun readArguments(bundle: Bundle?) {
        val json = bundle?.getString("VEDIO_BEAN")
        // A missing or unparsable argument leaves vedioBean null or throws from Gson, and the
        // later non-null assertions depend on it being set.
        vedioBean = Gson().fromJson(json, VedioBean::class.java)
        vedioBean?.isRecommendVedio = true
        orderTags = vedioBean?.orderTags
        super.readArguments(bundle)
    }

    private fun initViews() {
        // Express ads are preloaded only for non-VIP users; onDestroy tears the manager down
        // either way.
        if (!UserManager.getInstance().isVip()) {
            ExpressManager.instance.preload()
        }

        val episodeTv = findViewById<TextView>(R.id.episode_tv)
        val total = vedioBean?.vedioTotal
        // Status 0 selects the first label; any other status, or no bean, selects the second.
        val update = if (vedioBean != null && vedioBean!!.completeStatus == 0) {
            "已完结"
        } else {
            "更新中"
        }
        // For example, 80 episodes with status 0 gives "共80集  已完结".
        episodeTv.text = String.format("共%d集  %s", total, update)

        findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).setOnCustomChildClickListener(this)

        // 页面切换回调，参数为当前页 position
        findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).setOnPageChangeListener { position ->
            onPageChanged(position)
        }

        findViewById<View>(R.id.fm_bottom).setOnClickListener(this)
        findViewById<View>(R.id.close_iv).setOnClickListener(this)
        findViewById<View>(R.id.ll_lucky).setOnClickListener(this)
    }

    override fun onItemChildClick(view: View, position: Int) {
        clickPosition = position
        when (view.id) {
            R.id.unlock -> {
                loadRewardAd()
            }
            R.id.leave -> {
                finish()
            }
            R.id.vip -> {
                val bundle = Bundle().apply {
                    putString("VEDIO_ID", "${vedioBean!!.vedioId}")
                    putString("THIRD_ID", vedioBean!!.thirdId)
                    putBoolean("IS_RECOMMEND", true)
                    putBoolean("IS_DETAIL", true)
                }
                openActivity(VipActivity::class.java, bundle)
            }
        }
    }

    override fun onClick(v: View?) {
        // Repeated taps on the same view that ClickGuard flags as fast are dropped before
        // dispatch.
        if (ClickGuard.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.close_iv -> finish()
            R.id.fm_bottom -> showEpisodeDialog()
            R.id.ll_lucky -> openActivity(NineActivity::class.java)
            else -> {}
        }
    }

    override fun onDestroy() {
        // Playback is stopped before super.onDestroy and the player released after it; the
        // presenter is detached last.
        findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).stopPlay()
        super.onDestroy()
        findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).releasePlay()
        ExpressManager.instance.destroy()
        presenter.detachView()
    }

    override fun onPause() {
        super.onPause()
        findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).pausePlay()
        // A detail ad not shown yet is posted again by the next onResume.
        detailAdHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).resumePlay()

        // True only on the switch from non-VIP to VIP, so a VIP user resuming again does not
        // refetch.
        if (wasVip != UserManager.getInstance().isVip() && UserManager.getInstance().isVip()) {
            wasVip = true
            // Records the current row, then refetches so the list comes back without locked rows.
            seekIndex = findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).currentPosition
            vedioBean?.let { presenter.fetchThirdVideo("${it.vedioId}") }
        }

        if (AppState.pendingDetailAd && !UserManager.getInstance().isVip()) {
            // The 300 ms delay defers the dialog until after resume; onPause drops it if it has not
            // shown. showAdDelayed clears the flag, so the dialog appears once each time the flag is
            // set.
            detailAdHandler.postDelayed({ showAdDelayed() }, 300)
        }
    }

    private fun showAdDialog() {
        detailAdDialog = DetailAdDialog(context, object : DialogListener() {
            override fun onClick(view: View) {
                if (ClickGuard.isFastClick(view.id)) return
                if (view.id == R.id.iv_detail_ad_next) {
                    loadRewardAd()
                    detailAdDialog?.dismiss()
                }
            }
        })
        detailAdDialog?.show()
    }

    private fun loadRewardAd() {
        AdManager.instance.showRewardAd(this, "1", object : AdCallback {
            // Set by onSuccess so that a failure reported after a successful ad does not start the
            // fallback ad.
            private var rewarded = false

            override fun onSuccess() {
                rewarded = true
            }

            override fun onClose(cpCustomDataMap: HashMap<String, Any>?) {
                // Runs on close whether or not a reward was earned; unlockEpisode only reports to
                // the server when the map is non-null.
                unlockEpisode(clickPosition, cpCustomDataMap)
            }

            override fun onFail() {
                if (rewarded) return
                val act = this@NewTxVideoActivity
                // Fallback provider with the same slot argument; a failure there only shows an
                // error toast.
                RewardAdHelper.showRewardAd(act, "1", object : AdCallback {
                    override fun onSuccess() {}

                    override fun onClose(cpCustomDataMap: HashMap<String, Any>?) {
                        unlockEpisode(clickPosition, cpCustomDataMap)
                    }

                    override fun onFail() {
                        act.showError("广告太火爆了，请稍候再试")
                    }
                })
            }
        })
    }

    override fun onUnlockSuccess() {}

    override fun onUnlockFailed() {}

    private fun showEpisodeDialog() {
        // A dialog already on screen is reused; otherwise a fresh one is built from current data
        // each time.
        if (episodeDialog != null && episodeDialog!!.isShowing) return
        // The dialog gets a copy, and its seeIndex counts from 0: the bean's 1-based value (the
        // episode on screen) less one.
        val bean = VedioBean()
        vedioBean?.apply {
            bean.title = title
            bean.vedioTotal = vedioTotal
            bean.unlockIndex = unlockIndex
            bean.seeIndex = this.seeIndex - 1
        }

        episodeDialog = VideoEpisodeDialog(this@NewTxVideoActivity, bean, object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View) {
                super.onClick(dialog, view)
                dialog?.dismiss()
            }
        })
        // The highlighted episode comes from the view's realSeeIndex, not from the copied bean.
        episodeDialog!!.setCurrentIndex(findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).realSeeIndex)
        episodeDialog!!.setOnEpisodeClickListener(this)
        episodeDialog!!.show()
    }

    private fun showAdDelayed() {
        showAdDialog()
        // Clearing the flag after showing keeps the next onResume from posting the dialog again.
        AppState.pendingDetailAd = false
    }

    private fun onPageChanged(position: Int) {
        // The last row counts as the pay row, matching the row buildDisplayItems appends.
        val isPayRow = findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).isLastItem(position)
        // On the pay row or a locked row, playback pauses and no viewing progress is reported.
        if (isPayRow || findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).isLockedItem(position)) {
            findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).pausePlay()
            return
        }

        val playData = findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).data
        // Only free rows (type 1) update progress, so locked rows never change seeIndex.
        if (playData.size > position && playData[position].itemType == 1) {
            // vedioIndex is 1-based, so the bean's seeIndex stays in the same 1-based form that
            // showEpisodeDialog subtracts from.
            vedioBean!!.seeIndex = playData[position].video!!.vedioIndex
            // Tags and the recommend flag are set again each time because showIndexVideos may have
            // swapped in a bean without them.
            vedioBean!!.orderTags = orderTags
            vedioBean!!.isRecommendVedio = true
            VideoNavigator.selectVedio(vedioBean!!)
        }
    }

    override fun showIndexVideos(indexList: IndexList) {
        vedioBean = indexList.vedioMsg
        // seekIndex 以0起始
        seekIndex = vedioBean!!.seeIndex - 1
        vedioBean!!.isRecommendVedio = true
        this.indexList = indexList
        episodes.clear()
        episodes.addAll(indexList.list)

        // 直接构建数据源并传入
        val items = buildDisplayItems()
        findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).setVideoData(vedioBean, items, seekIndex)
    }

    override fun showUnlockedIndex(data: IndexList) {
        showIndexVideos(data)
        // Rebuilds the rows, then returns to the row whose unlock was just confirmed.
        findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).scrollToPosition(clickPosition)
    }

    override fun showVipInfo(data: VipBean) {
        // Only the first product sets the price; a null or empty list leaves AppState.unlockPrice
        // as it was.
        if (data.list != null && data.list.size > 0) {
            // payToModel 2 takes oldPrice, any other mode takes price.
            AppState.unlockPrice = if (data.list[0].payToModel == 2) {
                data.list[0].oldPrice
            } else {
                data.list[0].price
            }
        }
    }

    private fun unlockEpisode(position: Int, cpCustomDataMap: HashMap<String, Any>?) {
        if (cpCustomDataMap != null) {
            cpCustomDataMap["vedioId"] = vedioBean!!.vedioId
            // The server count is 1-based: row 3 is sent as num 4.
            cpCustomDataMap["num"] = position + 1
            presenter.unlockByAd(cpCustomDataMap)
        }

        // The pay row sits at index episodes.size, so it is reported but not unlocked in the view;
        // with 10 episodes, position 10 stops here.
        if (position >= episodes.size) return

        // 委托给 NewSuperShortVideoView 处理
        findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).unlockItem(position)
    }

    override fun onEpisodeClick(index: Int) {
        episodeDialog?.dismiss()
        val displayItems = findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).data
        // index is 0-based from the dialog; with unlockIndex 5, index 7 jumps to the last row and
        // index 2 looks for the row with vedioIndex 3.
        if (index >= vedioBean!!.unlockIndex) {
            findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).scrollToPosition(displayItems.size - 1)
        } else {
            val targetPosition = findEpisodePosition(index + 1)
            findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).scrollToPosition(targetPosition)
        }
    }

    /**
     * Takes a 1-based vedioIndex and returns the first free row carrying it; with no match, the
     * input value is returned as the row index.
     */
    private fun findEpisodePosition(index: Int): Int {
        val items = findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).data
        if (items != null && items.size > 0) {
            for (i in items.indices) {
                if (items[i].itemType == 1 && items[i].video!!.vedioIndex == index) {
                    return i
                }
            }
        }
        return index
    }

    private fun buildDisplayItems(): List<VideoMultiItemEntity4> {
        val items = ArrayList<VideoMultiItemEntity4>()
        for (i in 0 until episodes.size) {
            val ep = episodes[i]
            // Rows keep the same order as episodes, so row i matches episodes[i]; the locked episode
            // is a block row ("ad") that a reward ad unlocks.
            items.add(i, if (ep.isLock) VideoMultiItemEntity4(2, ep, VideoModel(ep.vedioUrl), "ad")
                else VideoMultiItemEntity4(1, ep, VideoModel(ep.vedioUrl), "free"))
        }
        // A pay row is added only while fewer episodes are unlocked than exist: 80 total,
        // unlockIndex 10 and 10 episodes gives 11 rows with the pay row last. It reuses the first
        // episode's data.
        if (vedioBean!!.unlockIndex < vedioBean!!.vedioTotal) {
            items.add(VideoMultiItemEntity4(
                2, episodes[0], VideoModel(episodes[0].vedioUrl), "pay"))
        }
        return items
    }
}
