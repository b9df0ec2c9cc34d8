/*
 * The home screen: it lays out a horizontal recommend list, a tabbed ViewPager2 with one page per
 * hot-style type, an image banner and a "continue watching" card, then fills them through the
 * HomeView callbacks that HomePresenter invokes. initData must build the adapters before any load
 * is started, because each show* callback refills the lists the adapters already hold and then
 * notifies them. resumeData repeats the per-visit loads whenever the fragment becomes visible
 * again. The companion currentPosition links tab selection with the page-fragment lookups in
 * onPause, onUserVisibleChanged and onRefresh.
 */
package com.ralvemex.shortplayu.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ad.AdManager
import com.ralvemex.shortplayu.mvp.model.BannerBean
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.mvp.model.HotStyleTypesBean
import com.ralvemex.shortplayu.mvp.model.HotStyleTypesList
import com.ralvemex.shortplayu.mvp.model.IndexList
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.ui.activitys.NineActivity
import com.ralvemex.shortplayu.ui.activitys.RecommendActivity
import com.ralvemex.shortplayu.ui.activitys.VipActivity
import com.ralvemex.shortplayu.ui.adapter.HomeVideoPageAdapter
import com.ralvemex.shortplayu.ui.adapter.ImageTitleAdapter
import com.ralvemex.shortplayu.ui.adapter.TopAdapter
import com.ralvemex.shortplayu.ui.fragment.base.LazyLoadBaseFragment
import com.ralvemex.shortplayu.utils.TrayPreferences
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.scwang.smartrefresh.layout.api.RefreshLayout
import image.ImageLoader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.google.gson.JsonObject
import click.ClickGuard
import ads.AdBannerManager
import java.util.Timer
import java.util.TimerTask
import state.AppState
import app.bootstrap.EventReporter
import app.bootstrap.UserManager
import app.bootstrap.VideoNavigator
import app.presenter.HomePresenter
import app.view.HomeView

class MainFragment : LazyLoadBaseFragment(), HomeView, View.OnClickListener, OnRefreshListener {

    companion object {
        /**
         * Shared by every instance. It is -1 until a tab is selected or hot-style types arrive,
         * and the fragment-map lookups find nothing for it while it stays -1.
         */
        var currentPosition = -1
    }

    private var topAdapter: TopAdapter? = null
    private var videoPageAdapter: HomeVideoPageAdapter? = null


    /**
     * These lists are handed by reference to the adapters, so callbacks clear and refill them in
     * place rather than replacing them; a new list object would not be seen by the adapter.
     */
    private val hotStyleTypes: MutableList<HotStyleTypesBean> = mutableListOf()
    private val bannerBeans: MutableList<BannerBean> = mutableListOf()
    private val videoList: MutableList<VedioBean> = mutableListOf()

    /**
     * Created on first use. attachPresenter attaches it and onDestroy detaches it, so presenter
     * callbacks can arrive until the fragment itself is destroyed.
     */
    private val homePresenter by lazy {
        HomePresenter()
    }
    private val userManager by lazy {
        UserManager.getInstance()
    }

    override fun getLayoutId(): Int = R.layout.fragment_main

    override fun attachPresenter() {
        homePresenter.attachView(this)
    }

    /**
     * The order matters: views and listeners exist before either load starts. The recommend
     * request fires about 200 ms later on a Timer and the home load about 300 ms later on the main
     * looper. The stored VEDIO_MAIN_COUNT is reset to 0 each time, and the index interstitial is
     * requested only for non-VIP users.
     */
    override fun initData() {
        setupViews()
        bindListeners()
        scheduleDelayedRefresh()
        TrayPreferences.getTray().put("VEDIO_MAIN_COUNT", 0)
        if (!UserManager.getInstance().isVip()) {
            AdManager.instance.getIndexInsertAd(requireActivity())
        }
        
        // Posted to the main looper, so loadHomeData runs on the UI thread after the 300 ms delay.
        Handler(Looper.getMainLooper()).postDelayed({
            loadHomeData()
        }, 300)
    }

    private fun setupViews() {
        topAdapter = TopAdapter(videoList)
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL

        requireView().findViewById<RecyclerView>(R.id.rv_main_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_main_list).adapter = topAdapter
        
        topAdapter?.setOnItemClickListener(object : TopAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Taps are ignored while the list is empty, for example before
                // showRecommendBanners has delivered data.
                if (videoList.size > 0) VideoNavigator.openVedioPage(requireActivity(),videoList[position])
            }
        })
        
        // The adapter receives this fragment and the shared type list, so showHotStyleTypes only
        // has to notify it.
        videoPageAdapter = HomeVideoPageAdapter(hotStyleTypes, this)
        requireView().findViewById<ViewPager2>(R.id.vp2).adapter = videoPageAdapter
        
        setPagerTouchSlop(requireView().findViewById<ViewPager2>(R.id.vp2))

        // The mediator creates one tab for each adapter page and stamps tab.id with the page
        // index. A tab created before the types load gets no custom view, so updateTabColor skips
        // it.
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tablayout), requireView().findViewById<ViewPager2>(
            R.id.vp2)
        ) { tab: TabLayout.Tab, position: Int ->
            tab.id = position
            if (hotStyleTypes.size > 0) {
                tab.customView = createTabView(hotStyleTypes[position].type)
            }
        }.attach()
        
        requireView().findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTabColor(tab, true)
                // tab.id was set to the page index by the mediator, so this mirrors the selected
                // page. That index is the key used to find the page fragment in onPause,
                // onUserVisibleChanged and onRefresh.
                currentPosition = tab!!.id
            }
            
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTabColor(tab, false)
            }
            
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        
        // With a limit of 100, pages within 100 positions of the current one stay created, so the
        // adapter's fragment map still holds the pages that the lifecycle forwarding looks up.
        requireView().findViewById<ViewPager2>(R.id.vp2).offscreenPageLimit = 100
    }

    /**
     * 设置ViewPager2内RecyclerView的touchSlop值
     */
    fun setPagerTouchSlop(pager: ViewPager2) {
        // Reflection reads the pager's private inner RecyclerView and triples its touch slop. A
        // default slop of 8 px becomes 24 px, so a finger must travel three times as far before
        // the pager takes a horizontal swipe from the content inside a page. If either field is
        // missing or inaccessible, the exception is swallowed and the pager keeps its default
        // slop.
        try {
            val recyclerViewFiled = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            recyclerViewFiled.isAccessible = true
            val recyclerView = recyclerViewFiled.get(pager) as RecyclerView

            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.isAccessible = true
            val touchSlop = touchSlopField.get(recyclerView) as Int
            touchSlopField.set(recyclerView, touchSlop * 3)
        } catch (_: Exception) {
        }
    }

    /**
     * The fragment itself is the refresh and click listener; onClick tells the three clickable
     * views apart by id.
     */
    private fun bindListeners() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage).setOnRefreshListener(this)
        requireView().findViewById<ImageView>(R.id.iv_main_watching_close).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_main_watching_goto).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_lucky).setOnClickListener(this)
    }

    /**
     * Each call creates its own Timer with a single 200 ms task. resumeData calls it again when
     * AppState.needRefresh was left set.
     */
    private fun scheduleDelayedRefresh() {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // One run per timer: cancelling it ends its thread.
                timer.cancel()
                // TimerTask runs on the Timer's own thread, so the presenter call is moved to the
                // UI thread, unless the page has gone meanwhile.
                activity?.runOnUiThread {
                    // Skipped when ClickGuard reports a fast repeat for the list's id, so
                    // overlapping schedules request the recommend list once. Without a token it
                    // waits as AppState.needRefresh for the visitor sign-in or the next resume.
                    if (!ClickGuard.isFastClick(view?.findViewById<RecyclerView>(R.id.rv_main_list)?.id)) {
                        // A non-empty token requests both the recommend list and the recommended
                        // video. Either result later reaches showRecommendBanners or
                        // showRecommendVedio.
                        if (!TextUtils.isEmpty(userManager?.getToken())) {
                            homePresenter.loadRecommendList()
                            homePresenter.loadRecommendVedio()
                        } else {
                            AppState.needRefresh = true
                        }
                    }
                }
            }
        }, 200)
    }

    /**
     * The list is replaced, not merged. A null result leaves it empty, and the horizontal list
     * then shows nothing.
     */
    override fun showRecommendBanners(data: BannerList?) {
        videoList.clear()
        data?.let { videoList.addAll(it.list) }
        topAdapter?.notifyDataSetChanged()
    }

    /**
     * The JSON is passed as a string under RECOMMEND_BEAN; RecommendActivity receives it as a
     * string, not as a parsed object.
     */
    override fun showRecommendVedio(data: JsonObject) {
        val bundle = Bundle()
        bundle.putString("RECOMMEND_BEAN", data.toString())
        openActivity(RecommendActivity::class.java, bundle)
    }

    override fun showHotStyleTypes(data: HotStyleTypesList) {
        if (data.list.isNotEmpty()) {
            // A new list starts on page 0. An empty result leaves the types, currentPosition and
            // the adapter as they were.
            hotStyleTypes.clear()
            hotStyleTypes.addAll(data.list)
            currentPosition = 0
            videoPageAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only a non-empty list rebuilds the banner. Each entry contributes its topTabsReamrk as the
     * title and its typeImg as the image, in list order. That is why pos in the click listener
     * indexes straight back into data.list.
     */
    override fun showBannerList(data: BannerList?) {
        if (data != null && data.list != null && data.list.size > 0) {
            bannerBeans.clear()
            for (i in data.list.indices) {
                val bb = BannerBean()
                bb.setTitle(data.list[i].topTabsReamrk)
                bb.setImageRes(data.list[i].typeImg)
                bannerBeans.add(bb)
            }

            // The same Banner is configured again on every non-empty result: the adapter and
            // listener are replaced, and the listener captures this call's data.
            requireView().findViewById<Banner<BannerBean, ImageTitleAdapter>>(R.id.banner).addBannerLifecycleObserver(this)
                .setAdapter(ImageTitleAdapter(bannerBeans))
                .setOnBannerListener { _, pos ->
                    val bean = data.list[pos]
                    // createType 4 opens NineActivity, as shown after an ad, instead of a video page.
                    if (bean.createType == 4) {
                        val bundle = Bundle()
                        bundle.putBoolean(NineActivity.AD_SHOW_KEY, true)
                        openActivity(NineActivity::class.java, bundle)
                    } else {
                        VideoNavigator.openVedioPage(requireActivity(),bean)
                    }
                }
        }
    }

    /**
     * The first-video flag is written as false before navigating, so the automatic open happens
     * once while that stored value lasts. If the flag is still true but vedioMsg is null, control
     * falls to the login branch instead. A logged-in non-VIP user then gets VipActivity with
     * IS_MAIN set.
     */
    override fun showIndexList(data: IndexList?) {
        val isFirstVedio = TrayPreferences.getTray().getBoolean("is_first_vedio", true)
        if (data != null && data.vedioMsg != null && isFirstVedio) {
            TrayPreferences.getTray().put("is_first_vedio", false)
            VideoNavigator.openVedioPage(requireActivity(),data.vedioMsg)
        } else if (UserManager.getInstance().isLoggedIn()) {
            if (!UserManager.getInstance().isVip()) {
                val bundle = Bundle()
                bundle.putBoolean("IS_MAIN", true)
                openActivity(VipActivity::class.java, bundle)
            }
        }
    }

    /**
     * The card's visibility follows VideoNavigator.hasNormalVedio(). Its contents come from
     * getLocalVedio(), and when that returns null the card is shown with whatever text it last
     * held. Tags are joined with a trailing space, so ["A", "B"] becomes "A B ".
     */
    fun updateWatchingCard() {
        if (VideoNavigator.hasNormalVedio()) {
            val layout = requireView().findViewById<LinearLayout>(R.id.ll_main_watching_root)
            layout.visibility = View.VISIBLE
            // Empty listener keeps taps on the card from reaching the views below
            layout.setOnClickListener { }
            val localNormalVedio = VideoNavigator.getLocalVedio()
            if (localNormalVedio != null) {
                ImageLoader.load(requireContext(), localNormalVedio.coverImage, requireView().findViewById(R.id.iv_main_watching_pic))
                requireView().findViewById<TextView>(R.id.tv_main_watching_name).text = localNormalVedio.title
                // seeIndex is inserted as the episode number in this prompt.
                requireView().findViewById<TextView>(R.id.tv_main_watching_text1).text = "上次观看至第" + localNormalVedio.seeIndex + "集"
                if (localNormalVedio.orderTags != null && localNormalVedio.orderTags.size > 0) {
                    var tagStr = StringBuilder()
                    for (i in 0 until localNormalVedio.orderTags.size) {
                        tagStr.append(localNormalVedio.orderTags[i] + " ")
                    }
                    requireView().findViewById<TextView>(R.id.tv_main_watching_text2).text = tagStr.toString()
                } else {
                    requireView().findViewById<TextView>(R.id.tv_main_watching_text2).text = ""
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_main_watching_root).visibility = View.GONE
        }
    }

    private fun createTabView(text: String): View {
        // Inflated without a parent; TabLayout attaches the view when it is set as the tab's
        // custom view.
        val customView = LayoutInflater.from(requireContext()).inflate(R.layout.item_video_tab, null)
        customView.findViewById<TextView>(R.id.item_tv).text = text
        return customView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only the page fragment at currentPosition is paused. Nothing happens when no fragment is
     * stored under that index.
     */
    override fun onPause() {
        super.onPause()
        videoPageAdapter?.getFragmentMap()?.get(currentPosition)?.onPause()
    }

    /**
     * Selected tabs use R.color.red and all others color_8D8F90. Tabs without a custom view are
     * left unchanged.
     */
    private fun updateTabColor(tab: TabLayout.Tab?, selected: Boolean) {
        if (tab != null && tab.customView != null) {
            val tv = tab.customView!!.findViewById<TextView>(R.id.item_tv)
            val color = if (selected) ContextCompat.getColor(requireContext(), R.color.red) else ContextCompat.getColor(requireContext(), R.color.color_8D8F90)
            tv.setTextColor(color)
        }
    }

    private fun loadHomeData() {
        homePresenter.loadHomeData()
    }

    /**
     * Visibility changes are forwarded only to the current page fragment: it is resumed when the
     * fragment becomes visible and paused when it is hidden.
     */
    override fun onUserVisibleChanged(isVisible: Boolean) {
        super.onUserVisibleChanged(isVisible)
        videoPageAdapter?.getFragmentMap()?.get(currentPosition)?.let { if (isVisible) it.onResume() else it.onPause() }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached in onDestroy, not onDestroyView.
        homePresenter.detachView()
    }

    /**
     * Runs only while AppState.tabIndex is 0. ClickGuard keyed on the banner's id drops repeat
     * calls that come too quickly, so closely spaced resumes do not reload the ad and the data.
     * Without a token only guest data is loaded. Otherwise the banner list and index list are
     * requested and an event is reported. homeNeedsResume is cleared in either case.
     */
    override fun resumeData() {
        if (AppState.tabIndex != 0) {
            return
        }
        val layout = view?.findViewById<FrameLayout>(R.id.banner)
        if (ClickGuard.isFastClick(layout?.id)) return
        // The banner ad is placed in fl_main_banner each time a resume gets past the guard.
        AdBannerManager.showBannerAd(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_main_banner))
        if (AppState.needRefresh) {
            AppState.needRefresh = false
            scheduleDelayedRefresh()
        }

        view?.findViewById<Banner<BannerBean, ImageTitleAdapter>>(R.id.banner)?.start()
        updateWatchingCard()
        if (TextUtils.isEmpty(userManager?.getToken())) {
            homePresenter.loadGuestData()
        } else {
            homePresenter.loadBannerList()
            homePresenter.loadIndexList()
            EventReporter.getInstance().report()
        }
        AppState.homeNeedsResume = false
    }

    /**
     * Called through HomeView; it stops the banner's playback, and resumeData starts it again.
     */
    override fun stopBanner() {
        view?.findViewById<Banner<BannerBean, ImageTitleAdapter>>(R.id.banner)?.stop()
    }

    override fun onClick(v: View?) {
        // ClickGuard drops repeated clicks that come too quickly on the same view id before
        // dispatch.
        if (ClickGuard.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.ll_lucky -> {
                openActivity(NineActivity::class.java)
            }

            R.id.iv_main_watching_close -> {
                // The stored video is cleared and the card is hidden right away, so the user does
                // not have to wait for the next updateWatchingCard.
                VideoNavigator.clearLocalVedio()
                requireView().findViewById<LinearLayout>(R.id.ll_main_watching_root).visibility = View.GONE
            }

            R.id.tv_main_watching_goto -> {
                val vedio = VideoNavigator.getLocalVedio()
                if (vedio != null) {
                    VideoNavigator.openVedioPage(requireActivity(),vedio)
                }
            }
        }
    }

    /**
     * The pull is finished immediately, even before the page fragment's refreshData has any
     * result. The cast assumes every page fragment in the map is a MovieFragment.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        val adapter = videoPageAdapter
        // The refresh goes to the current tab's MovieFragment, when that fragment is found.
        if (adapter != null && !adapter.getFragmentMap().isEmpty()) {
            val currentFragment = adapter.getFragmentMap()[currentPosition]
            currentFragment?.let {
                (it as MovieFragment).refreshData()
            }
        }
        refreshLayout.finishRefresh()
    }
}
