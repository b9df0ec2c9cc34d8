/*
 * Shows a two-column grid of videos loaded page by page through BannerPagePresenter, with
 * pull-to-refresh and load-more handled by a SmartRefreshLayout. initView attaches the fragment to
 * the presenter as its HistoryView before the list is built, and onDetach detaches it. refreshData
 * runs from onResume and pull-to-refresh, but only while AppState.tabIndex is 2. Results come back
 * through showHistory, which replaces the list for page 1 and appends for later pages.
 */
package com.ralvemex.shortplayu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.ui.adapter.VipEnjoyAdapter
import com.ralvemex.shortplayu.ui.fragment.base.LazyLoadBaseFragment

import kotlinx.android.synthetic.main.fragment_vip_enjoy.*

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import app.presenter.BannerPagePresenter
import app.view.HistoryView
import app.bootstrap.VideoNavigator

import state.AppState

class VipEnjoyFragment : LazyLoadBaseFragment(),
  OnLoadMoreListener, HistoryView, OnRefreshListener {
    private val vipEnjoyPresenter: BannerPagePresenter by lazy {
        BannerPagePresenter()
    }
    private var page = 1
    /**
     * Also the threshold for the end of the data: a later page with fewer items than this stops
     * load-more.
     */
    private var pageSize = 12
    private lateinit var vipEnjoyAdapter: VipEnjoyAdapter

    companion object {
        fun newInstance(): Fragment = VipEnjoyFragment().apply { arguments = Bundle() }
    }

    private fun initRefreshLayout() {
        srl_enjoy.setEnableRefresh(true)
        srl_enjoy.setOnLoadMoreListener(this)
        srl_enjoy.setOnRefreshListener(this)
    }

    private fun initRecyclerView() {
        rv_enjoy.layoutManager = GridLayoutManager(context, 2)
        vipEnjoyAdapter = VipEnjoyAdapter()
        vipEnjoyAdapter.animationEnable = false
        rv_enjoy.adapter = vipEnjoyAdapter
        // Shown by the adapter whenever its list is empty.
        val emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.item_empty_data, null)
        vipEnjoyAdapter.setEmptyView(emptyView)
        vipEnjoyAdapter.setOnCustomChildClickListener(object : VipEnjoyAdapter.OnCustomChildClickListener {
            override fun onCustomChildClick(view: View, vedioBean: VedioBean) {
                VideoNavigator.openVedioPage(requireActivity(), vedioBean)
            }
        })
    }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        // Resets to page 1 and clears the no-more-data flag, so load-more works again after an
        // earlier page ran short.
        if (AppState.tabIndex == 2) {
            page = 1
            srl_enjoy.setNoMoreData(false)
            vipEnjoyPresenter.loadBannerPage(page, pageSize)
        }
    }

    override fun getLayoutId(): Int  = R.layout.fragment_vip_enjoy

    override fun initView() {
        vipEnjoyPresenter.attachView(this)
        initRecyclerView()
        initRefreshLayout()
    }

    override fun onResume() {
        super.onResume()
        refreshData()
    }

    override fun onDetach() {
        super.onDetach()
        vipEnjoyPresenter.detachView()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number rises before the request, so the first load-more after a refresh asks
        // for page 2.
        page += 1
        vipEnjoyPresenter.loadBannerPage(page, pageSize)
    }

    override fun showHistory(data: BannerList) {
        // With no live activity, only the refresh animation is stopped (safe call because the view
        // may be gone) and the data is dropped.
        if (activity == null || requireActivity().isFinishing) {
            srl_enjoy?.finishRefresh(true)
            return
        }
        // Skips responses that arrive before initRecyclerView has created the adapter.
        if (this::vipEnjoyAdapter.isInitialized) {
            if (page == 1) {
                srl_enjoy.finishRefresh(true)
                vipEnjoyAdapter.setList(data.list)
            } else {
                // With pageSize 12, a later page returning 5 items ends load-more for good, while
                // a full 12 leaves it enabled.
                if (data.list.size < pageSize) {
                    srl_enjoy.finishLoadMoreWithNoMoreData()
                } else {
                    srl_enjoy.finishLoadMore()
                }
                vipEnjoyAdapter.addData(data.list)
            }
        }
    }

    override fun showHistoryEmpty() {}

    override fun onRefresh(refreshLayout: RefreshLayout) {// 刷新数据
        refreshData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
