/*
 * Shows a paged list of recommended videos in recommend_view, with the data coming from
 * VideoPresenter. initListeners attaches the presenter, preloads feed ads for users who are not
 * VIP, requests the first batch, and wires up the load-more, video-end and child-click callbacks.
 * showVideoBanners receives each batch and uses page to choose between replacing the list and
 * appending to it. Playback follows the fragment's visibility: it pauses on hide or pause, resumes
 * only on tab 1, and is stopped and released in onDestroyView, after which ads are cleared and the
 * presenter detached.
 */
package com.ralvemex.shortplayu.video.tx

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.bootstrap.VideoNavigator
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ad.draw.HomeDrawExpressManager
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.ui.fragment.base.BaseFragment
import com.ralvemex.shortplayu.video.tx.adapter.TxRecommendVideoAdapter
import kotlinx.android.synthetic.main.fragment_tx_video.*
import app.presenter.VideoPresenter
import state.AppState
import app.view.VideoListView
import app.bootstrap.UserManager

class TxVideoFragment : BaseFragment(), VideoListView {
    private val recommendPresenter by lazy { VideoPresenter() }
    /**
     * Starts at 1 and is raised on each load-more. It is not sent to the presenter;
     * showVideoBanners reads it only to pick replace (page 1) or append (page 2 and up).
     */
    private var page: Int = 1

    companion object {
        fun newInstance(): Fragment = TxVideoFragment().apply {
            arguments = Bundle()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tx_video
    }

    override fun initListeners() {
        recommendPresenter.attachView(this)
        // Fills HomeDrawExpressManager ahead of time, so ad items bound by the adapter can take a
        // ready view.
        if (!UserManager.getInstance().isVip()) HomeDrawExpressManager.instance.preload()
        recommendPresenter.loadBannerList()

        recommend_view.setOnLoadMoreListener {
            // Raised before the request, so the reply for the second batch sees page 2 and goes
            // through addData and loadMoreComplete.
            page++
            recommendPresenter.loadBannerList()
        }
        recommend_view.setOnVideoEndListener {
            // Opens the item now shown at currentPosition once its preview finishes playing.
            VideoNavigator.openVedioPage(
                requireActivity(),
                recommend_view.data[recommend_view.currentPosition].video,
                true
            )
        }

        recommend_view.setOnCustomChildClickListener(object : TxRecommendVideoAdapter.OnCustomChildClickListener {
            override fun onCustomChildClick(v: View, position: Int) {
                when (v.id) {
                    // Uses the position passed from the adapter at click time, not the position at
                    // bind time.
                    R.id.ll_bottom -> VideoNavigator.openVedioPage(
                        requireActivity(),
                        recommend_view.data[position].video,
                        true
                    )

                    R.id.ll_collect -> {
                        // collect == 0 takes the first branch: the flag flips to 1 and
                        // collectVideo is sent. Any other value flips it to 0 and sends
                        // cancelCollect. The flag changes locally before the request, so the next
                        // click reads the new value.
                        val isCollect = recommend_view.data[position].video?.collect == 0
                        if (isCollect) {
                            recommend_view.data[position].video?.collect = 1
                            recommendPresenter.collectVideo("${recommend_view.data[position].video?.vedioId}")
                        } else {
                            recommend_view.data[position].video?.collect = 0
                            recommendPresenter.cancelCollect("${recommend_view.data[position].video?.vedioId}")
                        }
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        // Playback is stopped before the superclass teardown and released after it.
        recommend_view.stopPlay()
        super.onDestroyView()
        recommend_view.releasePlay()

        // 清理信息流广告资源
        HomeDrawExpressManager.instance.clearAll()
        // Attached in initListeners once the view exists, so a reply that comes after the view is
        // gone is dropped.
        recommendPresenter.detachView()
    }

    /**
     * Showing or hiding a fragment does not move its lifecycle, so onPause and onResume are called
     * here to pause the player or let it resume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        super.onPause()
        recommend_view.pausePlay()
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only while AppState.tabIndex is 1. Otherwise the view stays paused even
        // though the fragment is resumed.
        if (AppState.tabIndex != 1) {
            return
        }
        recommend_view.resumePlay()
    }

    /**
     * Nothing to do here, because the click handler already flipped the local collect flag before
     * sending the request.
     */
    override fun onCollectSuccess() {

    }

    override fun showVideoBanners(banner: BannerList) {
        // Example: the first reply (page 1) replaces the list. After one load-more, page is 2, so
        // the new items are appended and the load-more spinner is ended.
        if (page == 1) {
            recommend_view.setNewData(banner.list)
        } else {
            recommend_view.addData(banner.list)
            recommend_view.loadMoreComplete()
        }
    }

    override fun onListEmpty() {

    }

    override fun onCancelCollectSuccess() {

    }

    override fun onCancelCollectFailed() {

    }

    override fun onCollectFailed() {

    }
}
