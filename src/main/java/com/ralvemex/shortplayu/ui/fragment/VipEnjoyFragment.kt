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

import d5.j_2

import g5.b_2
import g5.d_2

import app.presenter.BannerPagePresenter
import app.view.HistoryView
import app.bootstrap.VideoNavigator

import config.AppState

/**
 * Two-column grid of videos, loaded page by page, pageSize items at a time.
 */
class VipEnjoyFragment : LazyLoadBaseFragment(),
  b_2, HistoryView, d_2 {
    private val vipEnjoyPresenter: BannerPagePresenter by lazy {
        BannerPagePresenter()
    }
    private var page = 1
    private var pageSize = 12
    private lateinit var vipEnjoyAdapter: VipEnjoyAdapter

    companion object {
        fun newInstance(): Fragment = VipEnjoyFragment().apply { arguments = Bundle() }
    }

    private fun initRefreshLayout() {
        srl_enjoy.g(true)
        srl_enjoy.D(this)
        srl_enjoy.E(this)
    }

    private fun initRecyclerView() {
        rv_enjoy.layoutManager = GridLayoutManager(context, 2)
        vipEnjoyAdapter = VipEnjoyAdapter()
        vipEnjoyAdapter.M(false)
        rv_enjoy.adapter = vipEnjoyAdapter
        val emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.item_empty_data, null)
        vipEnjoyAdapter.Q(emptyView)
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
        // Loads only while main tab 2 is current. It always restarts at page 1, so each onResume
        // reloads from the first page.
        if (AppState.mainTabIndex == 2) {
            page = 1
            srl_enjoy.B()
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

    override fun Z(refreshLayout: j_2) {
        // Requests the next page; for example, after page 1 this asks for page 2 with 12 items.
        page += 1
        vipEnjoyPresenter.loadBannerPage(page, pageSize)
    }

    override fun showHistory(data: BannerList) {
        // A response can arrive after the activity has gone or is finishing; the data is then
        // dropped.
        if (activity == null || requireActivity().isFinishing) {
            srl_enjoy?.u(true)
            return
        }
        // Data that arrives before initView has created the adapter is ignored.
        if (this::vipEnjoyAdapter.isInitialized) {
            // Page 1 replaces the list, and later pages are appended to it.
            if (page == 1) {
                srl_enjoy.u(true)
                vipEnjoyAdapter.S(data.list)
            } else {
                // A short page, such as 7 of 12 items, is treated as the last page; a full page of
                // 12 takes the other branch.
                if (data.list.size < pageSize) {
                    srl_enjoy.s()
                } else {
                    srl_enjoy.p()
                }
                vipEnjoyAdapter.e(data.list)
            }
        }
    }

    override fun showHistoryEmpty() {}

    override fun u(refreshLayout: j_2) {// 刷新数据
        refreshData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
