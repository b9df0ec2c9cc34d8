/*
 * Shows a paged list of videos, grouped into rows of three, and mixes feed ads in among the rows.
 * onResume sets pageSize to 9 and calls refreshData. When the tab check passes, refreshData clears
 * the ads, asks for a new one and loads page 1 through BannerPresenter. The presenter answers in
 * showPagedBanners, which replaces the list on page 1 and appends on later pages. Each rendered ad
 * goes to insertAdItem. All view lookups go through the getCachedView map, which onDestroyView
 * empties.
 */
package com.ralvemex.shortplayu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bootstrap.VideoNavigator
import app.presenter.BannerPresenter
import app.view.BannerPageView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ad.express.ExpressAdListener
import com.ralvemex.shortplayu.ad.express.MainExpressManager
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.mvp.model.VideoMultiItemEntity3
import com.ralvemex.shortplayu.ui.adapter.NewHotStyleAdapter
import com.ralvemex.shortplayu.ui.fragment.base.LazyLoadBaseFragment
import com.ralvemex.shortplayu.utils.CollectionUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import state.AppState

class MovieFragment : LazyLoadBaseFragment(), BannerPageView, OnLoadMoreListener {
    companion object Factory {
        /**
         * Stores both values under keys that initData reads back when the fragment is set up.
         */
        fun newInstance(videoType : Int, videoPosition : Int): Fragment {
            var args : Bundle = Bundle()
            args.putInt("VIDEO_TYPE", videoType)
            args.putInt("VIDEO_POSITION", videoPosition)
            var tab : Fragment = MovieFragment()
            tab.arguments = args
            return tab
        }
    }

    private lateinit var hotStyleAdapter: NewHotStyleAdapter
    private val bannerPresenter by lazy { BannerPresenter() }
    private var videoType = 0
    private var videoPosition = 0

    /**
     * Page numbers start at 1. showPagedBanners treats page 1 as a replace and any higher page as
     * an append.
     */
    private var page = 1
    /**
     * onResume sets this to 9 before the first load that refreshData issues, so the 12 here is
     * overwritten before it is used.
     */
    private var pageSize = 12

    /**
     * Pull-to-refresh is turned off, so the only gesture left is load-more, which onLoadMore
     * handles.
     */
    private fun initRefresh() {
        (this.getCachedView(R.id.srlMainPage) as SmartRefreshLayout).setEnableRefresh(false)
        (this.getCachedView(R.id.srlMainPage) as SmartRefreshLayout).setOnLoadMoreListener(this)
    }

    private fun initRecyclerView() {
        (this.getCachedView(R.id.rv_pic_list) as RecyclerView).setLayoutManager(LinearLayoutManager(this.context));
        hotStyleAdapter = NewHotStyleAdapter()
        hotStyleAdapter.animationEnable = false
        (this.getCachedView(R.id.rv_pic_list) as RecyclerView).setAdapter(hotStyleAdapter)
        val emptyView = LayoutInflater.from(this.requireContext()).inflate(R.layout.item_empty_data,null)
        hotStyleAdapter.setEmptyView(emptyView)
        hotStyleAdapter.setCustomChildClickListener(object :NewHotStyleAdapter.OnCustomChildClickListener{
            override fun onCustomChildClick(view: View, vedioBean: VedioBean?) {
                // vedioBean may be null, and it is passed on unchecked.
                VideoNavigator.openVedioPage(this@MovieFragment.requireActivity(), vedioBean)

            }

        })
    }

    /**
     * Does nothing unless AppState.tabIndex is 0. Otherwise it resets to page 1, drops all loaded
     * feed ads, requests a fresh ad and reloads the first page.
     */
    fun refreshData(){
        if (AppState.tabIndex == 0) {
            page = 1;
            (this@MovieFragment.getCachedView(R.id.srlMainPage) as SmartRefreshLayout).setNoMoreData(false);
            MainExpressManager.instance.destroyAll();
            requestExpressAd();
            bannerPresenter.loadBanners(videoType, page, pageSize);
        }

    }

    override fun showPagedBanners(data: BannerList) {
        // If the activity is gone, the spinner is stopped and the page is dropped. getCachedView
        // can return null here, hence the safe call.
        if (this.activity == null || this.requireActivity().isFinishing){
            (this@MovieFragment.getCachedView(R.id.srlMainPage) as SmartRefreshLayout?)?.finishRefresh(true)
            return
        }
        // Results can arrive before initRecyclerView has created the adapter, so they are ignored
        // until it exists.
        if (::hotStyleAdapter.isInitialized) {
            if (page == 1) {
                (this.getCachedView(R.id.srlMainPage) as SmartRefreshLayout).finishRefresh(true)
                hotStyleAdapter.setList(toVideoItems(data.getList()))
            } else {
                // A short page ends paging. For example, with pageSize 9 a reply of 7 videos marks
                // no more data. A full page instead asks for another ad.
                if ((data.getList().size < pageSize)) {
                    (this.getCachedView(R.id.srlMainPage) as SmartRefreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    this.requestExpressAd()
                    (this.getCachedView(R.id.srlMainPage) as SmartRefreshLayout).finishLoadMore()
                }
                hotStyleAdapter.addData(toVideoItems(data.getList()))
            }
        }
    }

    /**
     * Each chunk from CollectionUtils.partition(3, list) becomes one type-1 item that holds the
     * videos and no ad view.
     */
    private fun toVideoItems(list: List<VedioBean>): MutableList<VideoMultiItemEntity3> {
         var items = ArrayList<VideoMultiItemEntity3>()
        for (videoList in CollectionUtils.partition(3, list)) {
            items.add(VideoMultiItemEntity3(1,videoList,null))
        }
        return items
    }

    private fun requestExpressAd() {
        MainExpressManager.instance.loadFeedAds(expressAdCallback = object :ExpressAdListener{
            // The ad is inserted only when a layout is given, and false is returned either way.
            override fun renderSuccess(feedFrameLayout: FrameLayout?): Boolean  {
                if (feedFrameLayout != null){
                    this@MovieFragment.insertAdItem(feedFrameLayout)
                }
                return false
            }

            override fun loadSuccess(feedFrameLayout: FrameLayout?) {
            }

            override fun loadFail() {
            }
        })


    }

    /**
     * Picks the ad slot as 3 plus 4 for each ad already in the list, capped at the list size. For
     * example, 10 items with one ad give slot 7, and with no ads slot 3. An empty list gets no ad.
     */
    private fun insertAdItem(feedFrameLayout: FrameLayout) {
        // 获取 RecyclerView 的适配器
        val adapter = hotStyleAdapter
        // 获取数据项
        val dataList = adapter.data

        // 检查数据列表是否为空
        if (dataList != null && dataList.size > 0) {
            // each ad already in the list moves the next ad slot four items further
            var lastChoicePosition = 3
            var reversedIndex = dataList.size - 1
            while (reversedIndex >= 0) {
                val item = dataList[reversedIndex--]
                if (item.itemType == 3) {
                    lastChoicePosition += 4
                }
            }

            // When the slot is past the end, it becomes the list size, so the ad is appended.
            if (lastChoicePosition >= dataList.size) {
                lastChoicePosition = dataList.size
            }

            // Nothing is added when the list already ends with an ad, so two ads are never placed
            // at the tail.
            val lastItem = dataList[dataList.size - 1]
            if (lastItem.itemType == 3) {
                return
            }
            val entity = VideoMultiItemEntity3(3, null,feedFrameLayout)
            adapter.addData(lastChoicePosition, entity)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_movie

    /**
     * Only wires things up and reads the arguments. The first load comes later from onResume.
     */
    override fun initData() {
        bannerPresenter.attachView(this)
        initRecyclerView()
        initRefresh()
        val args = this.arguments
        if (args != null) {
            videoType = args.getInt("VIDEO_TYPE", videoType)
            videoPosition = args.getInt("VIDEO_POSITION", videoPosition)
        }
    }

    override fun showPageEnd(){
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching means later presenter replies no longer reach this fragment.
        bannerPresenter.detachView()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is raised before the request, so the reply is treated as an append.
        this.page += 1
        bannerPresenter.loadBanners(videoType, page, pageSize)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view tree, so the cache must be cleared here. The
        // next view then gets fresh lookups.
        MainExpressManager.instance.destroyAll()
        clearCache()
    }

    override fun onResume() {
        super.onResume()
        pageSize = 9
        refreshData()
    }

    /**
     * Entries may hold null when a view was not found.
     */
    private val cachedViews = mutableMapOf<Int, View?>()

    fun clearCache() {
        cachedViews.clear()
    }

    fun getCachedView(viewId: Int): View? {
        // getOrPut treats a stored null as absent, so a failed lookup is tried again on the next
        // call.
        return cachedViews.getOrPut(viewId) {
            view?.findViewById(viewId)
        }
    }

}
