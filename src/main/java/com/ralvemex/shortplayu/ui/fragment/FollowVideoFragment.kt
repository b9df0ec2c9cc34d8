/*
 * Shows the user's followed videos in a three-column grid and lets them mark videos for deletion.
 * The fragment attaches itself to a FollowPresenter and asks it to load videos on every resume;
 * results come back through the BannerView callbacks, mainly showBanners. One mutable list is
 * shared with the adapter and is read directly by the click handlers. A long press checks an item
 * and turns on edit mode, and delete sends the checked ids to the presenter. The hosting activity
 * must be a MainActivity, because several methods cast to it.
 */
package com.ralvemex.shortplayu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import app.bootstrap.VideoNavigator
import app.presenter.FollowPresenter
import app.view.BannerView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.ui.activitys.MainActivity
import com.ralvemex.shortplayu.ui.adapter.FollowAdapter
import com.ralvemex.shortplayu.ui.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_follow_video.*

class FollowVideoFragment : BaseFragment(), BannerView {
    // Created on first use; initData attaches the view and onDetach detaches it.
    private val followPresenter by lazy { FollowPresenter() }
    var adapter: FollowAdapter? = null
        private set
    // setNewInstance hands the adapter this same list instance, so the positions given to the
    // click listeners index straight into it.
    private val videoList = mutableListOf<VedioBean>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_follow_video
    }

    override fun initData() {
        followPresenter.attachView(this)
        initList()
    }

    private fun initList() {

        // The button in this view only works when the host is a MainActivity, since the cast would
        // otherwise throw ClassCastException.
        val emptyView = LayoutInflater.from(requireContext())
            .inflate(R.layout.item_follow_empty, null)
        emptyView.findViewById<View>(R.id.btn)
            .setOnClickListener {
                (requireActivity() as MainActivity).setRecommendIndex(1)
            }
        rv_follow.layoutManager = GridLayoutManager(requireContext(), 3)
        adapter = FollowAdapter(requireActivity()).apply {
            setEmptyView(emptyView)
            setNewInstance(videoList)
        }
        // A long press checks the item and switches the list into edit mode
        adapter?.setOnItemLongClickListener { _, _, position ->
            videoList[position].isChecked = true
            adapter?.setEditMode(true)
            setBottomNavVisible(false)
            false
        }
        adapter?.setOnItemClickListener { _, _, position ->
            if (adapter?.isEditMode() == true) {
                return@setOnItemClickListener
            }
            VideoNavigator.openVedioPage(requireActivity(), videoList[position])
        }
        rv_follow.adapter = adapter

    }

    override fun showEmpty() {
    }

    override fun dismissRefresh() {
        setBottomNavVisible(false)
    }

    override fun showRetry() {
        followPresenter.loadFollowVideos()
        (requireActivity() as MainActivity).setRecommendEditMode(true)
    }

    private fun setBottomNavVisible(isEdit: Boolean) {
        (requireActivity() as MainActivity).setRecommendEditMode(isEdit)
    }

    private fun setEditIconVisible(isShow: Boolean) {
        (requireActivity() as MainActivity).setRecommendFlag(isShow)
    }

    override fun showBanners(bannerList: BannerList) {
        // The list is cleared first, so a reload replaces the old entries instead of appending to
        // them.
        videoList.clear()
        if (bannerList.list.isNotEmpty()) {
            videoList.addAll(bannerList.list)
            adapter?.setNewInstance(videoList)
            setBottomNavVisible(true)
        } else {
            // Nothing to edit in an empty list: the edit icon is hidden.
            setEditIconVisible(false)
        }
        // Every load result leaves edit mode, whether or not the list is empty.
        adapter?.setEditMode(false)
    }

    companion object {
        fun newInstance(): Fragment {
            val fragment = FollowVideoFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDetach() {
        super.onDetach()
        followPresenter.detachView()
    }

    /**
     * 删除视频
     */
    fun delete() {
        // Does nothing until initList has created the adapter.
        val currentAdapter = adapter ?: return
        // For example, if checked items have vedioId 5 and 9, ids becomes ["5", "9"].
        val ids = currentAdapter.data
            .filter {
                it.isChecked
            }
            .map { it.vedioId.toString() }
        followPresenter.deleteVideos(ids.toMutableList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the list whenever the user returns to this screen.
        followPresenter.loadFollowVideos()
    }
}
