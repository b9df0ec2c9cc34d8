/*
 * Bottom sheet listing a video's episodes in pages of 30 inside a ViewPager2. Each tab is labelled
 * with its page's first and last episode number. The episode list is built once from the bean's
 * total, unlock index and watched index. Afterwards changeLockStatus and setCurrentIndex edit
 * flags on those same mData entries and ask the adapter to redraw. A tab listener colours the
 * selected tab red and the others black, and on open the page holding the watched episode is
 * selected.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.EpisodeBean
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.ui.adapter.VideoEpisodeAdapter
import com.ralvemex.shortplayu.utils.CollectionUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * 视频播放 选集
 */
class VideoEpisodeDialog(
    context: Context,
    private val vedioBean: VedioBean?,
    private val listener: DialogListener
) :
    Dialog(context, R.style.dialog) {

    private val lp: WindowManager.LayoutParams
    private val vp2: ViewPager2
    private val tab: TabLayout
    private val ivClose: ImageView

    private val mData = mutableListOf<EpisodeBean>()
    private var mRealSeeIndex = 0

    private var adapter: VideoEpisodeAdapter? = null

    init {
        setContentView(R.layout.dialog_video_episode)
        lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(true)// 是否禁用返回键关闭dialog
        setCanceledOnTouchOutside(true)// 触摸dialog之外的地方是否关闭dialog
        // Back is consumed here, so despite setCancelable(true) it never cancels the dialog; an
        // outside touch still can.
        setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        listener.setDialog(this)


        vp2 = findViewById<ViewPager2>(R.id.vp2_episode)!!
        tab = findViewById<TabLayout>(R.id.tab_episode)!!
        ivClose = findViewById<ImageView>(R.id.close_iv)!!
        ivClose.setOnClickListener(listener)
        findViewById<TextView>(R.id.title_tv).text = vedioBean?.title
        findViewById<TextView>(R.id.label_tv).text =
            if (vedioBean?.completeStatus == 0) "已完结" else "更新中"
        initVp()
    }

    private fun getTabView(title: String, index: Int): View {
        val v = LayoutInflater.from(context).inflate(R.layout.item_epsiode_tab, null)!!
        v.findViewById<TextView>(R.id.item_tv).text = title
        return v
    }

    private fun initVp() {
        // A null bean throws here, so callers must pass one.
        val vedioTotal = vedioBean!!.vedioTotal
        for (i in 0 until vedioTotal) {
            // Titles are 1-based. Indices below unlockIndex are built with false as the first
            // flag, and the second flag is true only at seeIndex; the rest get true, false. With a
            // total of 65 and unlockIndex 10, titles run "1" to "65" and indices 0–9 are built the
            // first way.
            mData.add(
                if (i < vedioBean.unlockIndex) EpisodeBean(
                    false,
                    i == vedioBean.seeIndex,
                    "${i + 1}"
                )
                else EpisodeBean(true, false, "${i + 1}")
            )
        }
        // 每页30集
        val list = CollectionUtils.partition(30, mData)
        adapter = VideoEpisodeAdapter().apply { setNewData(list) }
        vp2.adapter = adapter

        TabLayoutMediator(
            tab,
            vp2
        ) { tab, position ->
            tab.id = position
            // Each label joins a page's first and last title. With 65 episodes in pages of 30, the
            // tabs read 1-30, 31-60 and 61-65.
            tab.customView =
                getTabView("${list[position][0].title}-${list[position][list[position].size - 1].title}", position)
        }.attach()
        // Registered before the initial select below, so that selection recolours its tab. Tab 0,
        // which the mediator already selected, is only reselected there.
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                updateTab(tab, true)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTab(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTab(tab, false)
            }

        })

        // mRealSeeIndex is still 0 when this runs from init, so the page comes from seeIndex.
        // Integer division makes seeIndex 45 select tab 1.
        tab.getTabAt(if (mRealSeeIndex == 0) vedioBean.seeIndex / 30 else mRealSeeIndex / 30)
            ?.select()
    }

    /**
     * Only the item_tv inside a tab's custom view is recoloured; a tab with no custom view is left
     * as it is.
     */
    private fun updateTab(tab: TabLayout.Tab?, isSelect: Boolean) {
        tab?.run {
            customView?.let {
                it.findViewById<TextView>(R.id.item_tv).setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (isSelect) R.color.red else R.color.black
                    )
                )
            }
        }
    }

    fun changeLockStatus(unlockIndex: Int) {
        // 这个是直接更新数据 并非新加的数据
        (0 until mData.size).forEach {
            // Indices up to and including unlockIndex become unlocked, and later ones locked. An
            // unlockIndex of 4 unlocks indices 0–4, which are titles "1" to "5".
            mData[it].lock = it > unlockIndex
        }

        adapter?.notifyDataSetChanged()
    }

    fun getVedioBean(): VedioBean? {
        return vedioBean
    }

    // 切换视频的时候  刷新下adapter里面bean的 状态
    fun setCurrentIndex(playing: Int) {
        mRealSeeIndex = playing
        // 刷新下状态
        mData.forEach {
            it.playing = false
        }

        // An out-of-range index leaves every entry cleared and skips the redraw.
        if (mData.size > playing) {
            mData[playing].playing = true
            adapter?.notifyDataSetChanged()
        }
    }

    fun setOnEpisodeClickListener(onEpisodeClickListener: VideoEpisodeAdapter.OnEpisodeClickListener) {
        this.mOnEpisodeClickListener = onEpisodeClickListener
        // The adapter already exists from init onward, so the listener is handed to it at once as
        // well as being kept in the field.
        adapter?.setOnEpisodeClickListener(onEpisodeClickListener)
    }

    private var mOnEpisodeClickListener: VideoEpisodeAdapter.OnEpisodeClickListener? = null
}
