/*
 * Shows a bottom sheet listing a show's episodes in pages, one tab per page, with each episode
 * marked as locked, unlocked or playing. The init block sizes the window, fills the header from
 * vedioBean and calls initVp. initVp builds mData from vedioBean.vedioTotal and the free rows in
 * data, splits it into pages for VideoEpisodeAdapter, and links the TabLayout to the ViewPager2.
 * Later, changeLockStatus and setCurrentIndex rewrite flags in mData and redraw.
 */
package com.ralvemex.shortplayu.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.EpisodeBean
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.mvp.model.VideoMultiItemEntity4
import com.ralvemex.shortplayu.ui.adapter.VideoEpisodeAdapter
import com.ralvemex.shortplayu.utils.CollectionUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class NewVideoEpisodeDialog(
    context: Context,
    val vedioBean: VedioBean?,
    val data: List<VideoMultiItemEntity4>
) :
    Dialog(context, R.style.dialog) {

    private var adapter: VideoEpisodeAdapter? = null
    private val lp: WindowManager.LayoutParams
    private val ivClose: ImageView
    private val vp2: ViewPager2
    private val tab: TabLayout

    private var mOnEpisodeClickListener: VideoEpisodeAdapter.OnEpisodeClickListener? = null


    private val mData = ArrayList<EpisodeBean>()

    init {
        setContentView(R.layout.dialog_video_episode)
        lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(true)
        setCanceledOnTouchOutside(true) //点击外边大间取消dialog。

        // Consumes Back on both key down and key up, so Back never closes the sheet; the close
        // icon and a tap outside still do.
        setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            }
            false
        }
        vp2 = findViewById(R.id.vp2_episode)
        tab = findViewById(R.id.tab_episode)
        ivClose = findViewById(R.id.close_iv)
        ivClose.setOnClickListener {
            dismiss()
        }
        val tvTitle: TextView = findViewById(R.id.title_tv)
        tvTitle.text = vedioBean?.title
        val tvLabel: TextView = findViewById(R.id.label_tv)
        // A completeStatus of 0 picks the first label; any other value, or a null vedioBean, picks
        // the second.
        tvLabel.text = if (vedioBean?.completeStatus == 0) "已完结" else "更新中"
        initVp()
    }

    /**
     * Locks each episode after index and unlocks the rest, e.g. index 4 leaves episodes 1 to 5
     * open and -1 locks all.
     */
    fun changeLockStatus(index: Int) {
        mData.forEachIndexed { position, episodeBean ->
            episodeBean.lock = position > index
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Stores index for page selection and moves the playing flag to that episode; an index at or
     * past mData.size clears every flag without a redraw.
     */
    fun setCurrentIndex(index: Int) {
        mRealSeeIndex = index
        mData.forEach {
            it.playing = false
        }
        if (mData.size > index) {
            mData[index].playing = true
            adapter?.notifyDataSetChanged()
        }
    }



    private fun getTabView(title: String, position: Int): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_epsiode_tab, null)
        val tvTitle: TextView = view.findViewById(R.id.item_tv)
        tvTitle.text = title
        return view
    }

    /**
     * Declared after the init block, so its initializer resets it to 0 once initVp has run; only
     * setCurrentIndex gives it other values.
     */
    private var mRealSeeIndex: Int = 0

    private fun initVp() {
        // Without a vedioBean no pages or adapter are built, so adapter stays null.
        if (null == vedioBean) return

        // 初始化值
        val total = vedioBean.vedioTotal
        // data holds the player's rows, which end before vedioTotal while episodes are locked. Free
        // episodes are unlocked and marked playing when they equal seeIndex. Others, and those past
        // data, are locked and never playing. Titles are 1-based.
        for (i in 0 until total) {
            val free = data.getOrNull(i)?.type == "free"
            mData.add(
                if (free) EpisodeBean(
                    false,
                    vedioBean.seeIndex == i,
                    "${i + 1}"
                ) else EpisodeBean(true, false, "${i + 1}")
            )
        }

        // 每页30集
        val pageSize = 30
        // The tab selection below divides by 30, so these two numbers must change together.
        val pages = CollectionUtils.partition(
            pageSize, mData
        )
        adapter = VideoEpisodeAdapter()
        adapter?.setNewData(pages)
        vp2.adapter = adapter

        // Titles each tab by the first and last episode of its page, e.g. "31-60"; every page must
        // be non-empty for these lookups.
        TabLayoutMediator(tab, vp2) { tab, position ->
            tab.id = position
            tab.customView = getTabView(
                "${pages[position][0].title}" + "-" + "${
                    pages[position][pages[position].size - 1].title
                }", position
            )
        }.apply { attach() }

        // Tab 0, which the mediator already selected, is only reselected below.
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

        // Selects the tab holding the chosen episode, e.g. seeIndex 45 gives 45 / 30 = 1, the
        // second tab; with no tab there, as with zero episodes, nothing is selected.
        if(mRealSeeIndex == 0) {
            val first: TabLayout.Tab = tab.getTabAt(vedioBean.seeIndex / 30)?:return
            first.select()
        } else {
            val first: TabLayout.Tab = tab.getTabAt(mRealSeeIndex / 30)?:return
            first.select()
        }
    }





    private fun updateTab(tab: TabLayout.Tab?, isSelected: Boolean) {
        tab?.customView?.apply {
            findViewById<TextView>(R.id.item_tv).setTextColor(
                ContextCompat.getColor(
                    this@NewVideoEpisodeDialog.context,
                    if (isSelected) R.color.red else R.color.black
                )
            )
        }
    }

    /**
     * Passes the listener on to the adapter; if initVp returned early the adapter is null and taps
     * are not wired.
     */
    fun setOnEpisodeClickListener(listener: VideoEpisodeAdapter.OnEpisodeClickListener) {
        mOnEpisodeClickListener = listener
        adapter?.setOnEpisodeClickListener(listener)
    }


}
