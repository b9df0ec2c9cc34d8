/*
 * Builds a two-page tab host, with FollowVideoFragment first and TxVideoFragment second, wired
 * through a ViewPager2 and a TabLayoutMediator that uses custom tab views. setupPages runs from
 * initView. It runs again from onResume when AppState.tabIndex is 1 and the login state differs
 * from the one captured at the last build. Selecting a tab records currentTab, restyles the tab
 * and tells MainActivity which bar colours to use. Edit mode swaps the tab strip for edit controls
 * and passes the flag to the follow page's adapter. Methods that cast fragments[0] or read
 * fragments[1] need setupPages to have run first.
 */
package com.ralvemex.shortplayu.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ui.activitys.MainActivity
import com.ralvemex.shortplayu.ui.adapter.RecommendPageAdapter
import com.ralvemex.shortplayu.ui.fragment.base.BaseFragment
import com.ralvemex.shortplayu.video.tx.TxVideoFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import kotlinx.android.synthetic.main.fragment_recommend.*

import click.ClickGuard

import app.bootstrap.UserManager

import state.AppState

class RecommendFragment : BaseFragment(), View.OnClickListener {
    private val titles = mutableListOf<String>()
    private val fragments = mutableListOf<Fragment>()
    private var pageAdapter: RecommendPageAdapter? = null
    private var mediator: TabLayoutMediator? = null
    /**
     * Index of the selected page, taken from tab.id; 0 is the follow page, which onHiddenChanged
     * leaves alone.
     */
    private var currentTab = 0
    /**
     * Login state captured at the last setupPages; onResume compares it with the current state to
     * decide on a rebuild.
     */
    private var loggedIn = false

    private fun setupPages() {
        loggedIn = UserManager.getInstance().isLoggedIn()
        titles.clear()
        titles.add("追剧")
        titles.add("推荐")
        fragments.clear()
        fragments.add(FollowVideoFragment.newInstance())
        fragments.add(TxVideoFragment.newInstance())
        // A new adapter over the refilled list, so a rebuild replaces the old page fragments.
        pageAdapter = RecommendPageAdapter(fragments, this)
        vp2_recommend.adapter = pageAdapter
        // A rebuild drops the mediator and tab listener of the last build first.
        mediator?.detach()
        tab_recommend.clearOnTabSelectedListeners()
        mediator = TabLayoutMediator(tab_recommend, vp2_recommend) { tab, position ->
            tab.id = position
            tab.customView = createTabView(position)
        }.also { it.attach() }
        tab_recommend.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                this@RecommendFragment.currentTab = tab!!.id
                styleTabView(tab, true, currentTab)
                // Page 0 gets light bars; page 1 gets dark ones and hides the edit icon, since
                // edit mode only acts on the follow page.
                if (currentTab == 0) {
                    updateMainBars(false)
                } else {
                    updateMainBars(true)
                    iv_edit.visibility = View.GONE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // TabLayout reports the unselect before the select, so currentTab still holds this
                // tab's own index here and it gets its own palette back.
                styleTabView(tab, false, currentTab)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // Selecting tab 1 fires the listener, so the bars are styled for page 1; the pager jumps
        // there without animation.
        tab_recommend.getTabAt(1)?.select()
        vp2_recommend.setCurrentItem(1, false)
        vp2_recommend.offscreenPageLimit = 1
        // Swiping is off, so pages change only through the tabs or selectTab.
        vp2_recommend.isUserInputEnabled = false
    }

    /**
     * Position picks the palette: 0 is black or gray text with a red underline, any other index is
     * white or gray text with a white underline. INVISIBLE keeps the underline's space so the tab
     * does not shift.
     */
    private fun styleTabView(tab: TabLayout.Tab?, isSelected: Boolean, position: Int) {
        val customView = tab?.customView ?: return
        val tv = customView.findViewById<TextView>(R.id.item_tv)
        val line = customView.findViewById<View>(R.id.item_line)
        line.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        when (position) {
            0 -> {
                tv.setTextColor(ContextCompat.getColor(requireContext(), if (isSelected) R.color.black else R.color.my_color_gray))
                line.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_line_corner_red)
            }
            else -> {
                tv.setTextColor(ContextCompat.getColor(requireContext(), if (isSelected) R.color.white else R.color.color_8D8F90))
                line.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_line_corner_white)
            }
        }
    }

    /**
     * Only tab 0 gets its red underline at inflation; other tabs keep the layout's default until
     * styleTabView runs.
     */
    private fun createTabView(position: Int): View {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_recommend_tab, null)
        val tv = view.findViewById<TextView>(R.id.item_tv)
        tv.text = titles[position]
        val line = view.findViewById<View>(R.id.item_line)
        if (position == 0) {
            line.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_line_corner_red)
        }
        return view
    }

    /**
     * true gives a dark bottom tab bar and light status-bar text; the host activity must be a
     * MainActivity or the cast throws.
     */
    private fun updateMainBars(isRecommend: Boolean) {
        (requireActivity() as MainActivity).setBottomTabDark(isRecommend)
        (requireActivity() as MainActivity).setStatusBarDarkFont(!isRecommend)
    }

    override fun getLayoutId(): Int = R.layout.fragment_recommend

    override fun initView() {
        iv_edit.setOnClickListener(this)
        iv_edit_close.setOnClickListener(this)
        setupPages()
    }

    override fun onClick(v: View?) {
        // ClickGuard decides by view id whether to drop a repeated click.
        if (ClickGuard.isFastClick(v?.id)) {
            return
        }
        when (v?.id) {
            R.id.iv_edit -> {
                setEditMode(true)
            }
            R.id.iv_edit_close -> {
                setEditMode(false)
            }
            else -> {
            }
        }
    }

    /**
     * Inverts its argument: passing true, meaning currently editing, leaves edit mode.
     */
    fun toggleEditMode(isEdit: Boolean) {
        setEditMode(!isEdit)
    }

    fun selectTab(index: Int) {
        val tab = tab_recommend.getTabAt(index)
        tab?.select()
    }

    fun checkAllFollowed() {
        (fragments[0] as FollowVideoFragment).adapter?.checkAll()
    }

    fun setEditIconVisible(visible: Boolean) {
        if (visible) {
            iv_edit.visibility = View.VISIBLE
        } else {
            iv_edit.visibility = View.GONE
        }
    }

    /**
     * While the follow page is current nothing is forwarded; otherwise hiding pauses the recommend
     * page and this fragment, and showing resumes both, which also runs the login check in
     * onResume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (currentTab == 0) {
            return
        }
        if (hidden) {
            fragments[1].onPause()
            onPause()
        } else {
            fragments[1].onResume()
            onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        // Example: the user signs in elsewhere and comes back with tabIndex 1, so loggedIn false
        // differs from true, the pages are rebuilt and tab 1 is selected again.
        if (AppState.tabIndex == 1 && loggedIn != UserManager.getInstance().isLoggedIn()) {
            loggedIn = UserManager.getInstance().isLoggedIn()
            setupPages()
        }
    }

    fun delete() {
        (fragments[0] as FollowVideoFragment).delete()
    }

    /**
     * true hides the edit icon and tabs, shows the close icon and edit text and shows
     * MainActivity's edit bar; false reverses each of these. Both cases pass the flag to the
     * follow adapter.
     */
    private fun setEditMode(isEdit: Boolean) {
        val icon = iv_edit
        if (isEdit) {
            icon.visibility = View.GONE
            iv_edit_close.visibility = View.VISIBLE
            tab_recommend.visibility = View.GONE
            tv_edit_text.visibility = View.VISIBLE
        } else {
            icon.visibility = View.VISIBLE
            iv_edit_close.visibility = View.GONE
            tab_recommend.visibility = View.VISIBLE
            tv_edit_text.visibility = View.GONE
        }
        (requireActivity() as MainActivity).setEditBarVisible(isEdit)
        val adapter = (fragments[0] as FollowVideoFragment).adapter
        adapter?.setEditMode(isEdit)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
