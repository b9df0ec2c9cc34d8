/*
 * Hosts a bottom tab bar that swaps four fragments inside one content container, and passes
 * edit-mode and style requests on to the recommend fragment. initView must run first, because it
 * adds the main fragment and sets currentFragment, which switchFragment then hides on every later
 * tab change. Each select*Tab method records its index in AppState.tabIndex, creates its fragment
 * on first use, switches to it and updates the tab icons and bar style. Views are looked up
 * through a per-activity cache. The activity also handles back-press exit, the volume keys and a
 * dial dialog.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.ui.fragment.MainFragment
import com.ralvemex.shortplayu.ui.fragment.MyFragment
import com.ralvemex.shortplayu.ui.fragment.RecommendFragment
import com.ralvemex.shortplayu.ui.fragment.VipEnjoyFragment
import com.ralvemex.shortplayu.ui.widgets.DialogListener
import com.ralvemex.shortplayu.ui.widgets.PhoneDialog
import state.AppState

class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Stored dark flag for the bottom bar. Only selectRecommendTab reapplies it; the other tabs
     * force the light style without clearing the flag.
     */
    private var bottomTabDark: Boolean = false

    private var tvRecommendIcon: TextView? = null
    private var tvMyIcon: TextView? = null
    private var tvLoanIcon: TextView? = null
    private var ivEnjoyIcon: ImageView? = null

    private var mainFragment: Fragment? = null
    private var recommendFragment: Fragment? = null
    private var myFragment: Fragment? = null
    private var vipEnjoyFragment: Fragment? = null
    private var currentFragment: Fragment? = null

    private var audioManager: AudioManager? = null
    private var phoneDialog: PhoneDialog? = null
    private var lastBackPressTime: Long = 0

    /**
     * Hides the visible fragment and either adds or shows the target, then commits with state loss
     * allowed. currentFragment must already be non-null, which initView ensures. If the target is
     * already visible, the method returns early and leaves the passed transaction uncommitted.
     */
    private fun switchFragment(transaction: FragmentTransaction, fragment: Fragment) {
        if (currentFragment === fragment) {
            return
        }
        val t =
            if (!fragment.isAdded) {
                // On the first visit the fragment is added to content_layout. Later visits reach
                // the show branch and reuse the same instance.
                transaction.hide(currentFragment!!).add(R.id.content_layout, fragment)
            } else {
                transaction.hide(currentFragment!!).show(fragment)
            }
        t.commitAllowingStateLoss()
        // Recorded only after the commit, so the next switch hides this fragment.
        currentFragment = fragment
    }

    /**
     * Changes only the recommend icon's color state list and the bar background; the other tab
     * icons keep their colors.
     */
    private fun setBottomTabStyle(dark: Boolean) {
        if (dark) {
            tvRecommendIcon?.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.item_text_sel2))
            (getCachedView(R.id.ll_bottom_tab) as LinearLayout).setBackground(ContextCompat.getDrawable(getContext(), R.color.black))
        } else {
            tvRecommendIcon?.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.item_text_sel))
            (getCachedView(R.id.ll_bottom_tab) as LinearLayout).setBackground(ContextCompat.getDrawable(getContext(), R.color.white))
        }
    }

    /**
     * Does nothing until the recommend tab has been opened once, because only selectRecommendTab
     * creates recommendFragment. setRecommendFlag, setRecommendEditMode and the edit-bar buttons
     * behave the same way.
     */
    fun setRecommendIndex(index: Int) {
        (recommendFragment as RecommendFragment?)?.selectTab(index)
    }

    fun selectLoanTab() {
        AppState.tabIndex = 0
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        if (mainFragment == null) {
            mainFragment = MainFragment()
        }
        switchFragment(ft, mainFragment!!)
        tvLoanIcon!!.setSelected(true)
        tvRecommendIcon!!.setSelected(false)
        tvMyIcon!!.setSelected(false)
        // The enjoy tab has no selected state. Its scale marks it instead: 1.0 while its tab is
        // active and 0.9 otherwise.
        ivEnjoyIcon!!.scaleX = 0.9f
        ivEnjoyIcon!!.scaleY = 0.9f
        setBottomTabStyle(false)
    }

    fun selectRecommendTab() {
        AppState.tabIndex = 1
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        if (recommendFragment == null) {
            recommendFragment = RecommendFragment()
        }
        switchFragment(ft, recommendFragment!!)
        tvLoanIcon!!.setSelected(false)
        tvRecommendIcon!!.setSelected(true)
        tvMyIcon!!.setSelected(false)
        ivEnjoyIcon!!.scaleX = 0.9f
        ivEnjoyIcon!!.scaleY = 0.9f
        // Restores the stored flag. For example, after setBottomTabDark(true), going to My turns
        // the bar light, and coming back here makes it dark again.
        setBottomTabStyle(bottomTabDark)
    }

    fun selectEnjoyTab() {
        AppState.tabIndex = 2
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        if (vipEnjoyFragment == null) {
            vipEnjoyFragment = VipEnjoyFragment.newInstance()
        }
        switchFragment(ft, vipEnjoyFragment!!)
        tvLoanIcon!!.setSelected(false)
        tvRecommendIcon!!.setSelected(false)
        tvMyIcon!!.setSelected(false)
        ivEnjoyIcon!!.scaleX = 1f
        ivEnjoyIcon!!.scaleY = 1f
        setBottomTabStyle(false)
    }

    fun selectMyTab() {
        AppState.tabIndex = 3
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        if (myFragment == null) {
            myFragment = MyFragment()
        }
        switchFragment(ft, myFragment!!)
        tvLoanIcon!!.setSelected(false)
        tvRecommendIcon!!.setSelected(false)
        tvMyIcon!!.setSelected(true)
        ivEnjoyIcon!!.scaleX = 0.9f
        ivEnjoyIcon!!.scaleY = 0.9f
        setBottomTabStyle(false)
    }

    fun setRecommendFlag(flag: Boolean) {
        (recommendFragment as RecommendFragment?)?.setEditIconVisible(flag)
    }

    /**
     * Applies the style at once, whatever tab is visible. A later switch to a non-recommend tab
     * replaces the visible style but keeps the stored flag.
     */
    fun setBottomTabDark(dark: Boolean) {
        bottomTabDark = dark
        setBottomTabStyle(dark)
    }

    fun setEditBarVisible(show: Boolean) {
        if (show) {
            (getCachedView(R.id.ll_edit) as LinearLayout).visibility = View.VISIBLE
        } else {
            (getCachedView(R.id.ll_edit) as LinearLayout).visibility = View.GONE
        }
    }

    fun setRecommendEditMode(edit: Boolean) {
        (recommendFragment as RecommendFragment?)?.toggleEditMode(edit)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        // Kept so that onKeyDown can change the music stream volume.
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // UI init
        tvLoanIcon = findViewById(R.id.tab_iv_loan) // 首页/借款
        tvRecommendIcon = findViewById(R.id.tab_iv_recommend)
        ivEnjoyIcon = findViewById(R.id.tab_iv_enjoy)
        tvMyIcon = findViewById(R.id.tab_iv_my)

        findViewById<View>(R.id.tab_rl_loan).setOnClickListener(this) // 首页/借款
        findViewById<View>(R.id.tab_rl_recommend).setOnClickListener(this)
        findViewById<View>(R.id.tab_rl_enjoy).setOnClickListener(this)
        findViewById<View>(R.id.tab_rl_my).setOnClickListener(this)

        // default show
        if (AppState.enjoyEnabled)
            (getCachedView(R.id.tab_rl_enjoy) as LinearLayout).visibility = View.VISIBLE
        else
            (getCachedView(R.id.tab_rl_enjoy) as LinearLayout).visibility = View.GONE
        // Startup always begins on tab 0. The main fragment is added directly here because
        // switchFragment needs a non-null currentFragment to hide.
        AppState.tabIndex = 0
        if (mainFragment == null) {
            mainFragment = MainFragment()
        }
        // currentFragment is assigned only inside this branch, when the fragment is newly added.
        if (!mainFragment!!.isAdded) {
            val ft = supportFragmentManager.beginTransaction()

            ft.add(R.id.content_layout, mainFragment!!).commitAllowingStateLoss()
            currentFragment = mainFragment
        }

        if (tvLoanIcon != null) {
            tvLoanIcon!!.isSelected = true
        }
        bindClickListeners();
    }

    /**
     * The full and delete buttons in the edit bar both act on recommendFragment through a nullable
     * cast.
     */
    private fun bindClickListeners() {
        (getCachedView(R.id.tv_full) as TextView).setOnClickListener {
            (recommendFragment as RecommendFragment?)?.checkAllFollowed()
        }
        (getCachedView(R.id.tv_delete) as TextView).setOnClickListener {
            (recommendFragment as RecommendFragment?)?.delete()
        }
    }

    override fun shouldSetBackground(): Boolean {
        return false
    }

    override fun onClick(view: View) {
        when (view.id) {
            // 首页/借款
            R.id.tab_rl_loan -> {
                selectLoanTab()
            }

            R.id.tab_rl_recommend -> {
                selectRecommendTab()
            }

            R.id.tab_rl_enjoy -> {
                selectEnjoyTab()
            }

            // 我的
            R.id.tab_rl_my -> {
                selectMyTab()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        currentFragment = null
        audioManager = null
    }

    // 音量增减
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Each path ends in true, so every key event that reaches this method is reported as
        // handled.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                val currentTime = System.currentTimeMillis()
                // The first press always shows the hint, because lastBackPressTime starts at 0.
                // For example, a press at 10000 ms stores that time, and a second press at 11500
                // ms gives 1500 < 2000, so the app exits.
                if (currentTime - lastBackPressTime < 2000) {
                    getMintsApplication().exitApp()
                } else {
                    lastBackPressTime = currentTime
                    showError("再次点击退出${getString(R.string.app_name)}")
                }
            }
            // The volume keys adjust STREAM_MUSIC directly and show the system volume UI.
            KeyEvent.KEYCODE_VOLUME_UP -> {
                audioManager?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI
                )
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audioManager?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI
                )
                return true
            }
        }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Caches each view after its first successful lookup. A missing id returns null without
     * caching, so the lookup is tried again on the next call.
     */
    fun getCachedView(@IdRes id: Int): View? {
        if (viewCache[id] == null) {
            viewCache[id] = findViewById(id) ?: return null
        }
        return viewCache[id]
    }

    /**
     * 显示拨打电话的dialog
     */
    fun showPhoneDialog() {
        // A new dialog is built on each call and replaces the field. Any click dismisses it while
        // the activity is not finishing, and only the two phone views then open the dialer with a
        // fixed tel: URI.
        phoneDialog = PhoneDialog(getContext(), object : DialogListener() {
            override fun onClick(v: View) {
                if (!isFinishing) {
                    phoneDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                }
                when (v.id) {
                    R.id.tv_phone_dialog_phone, R.id.tv_phone_dialog_phone2 -> {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:5550100000")
                        getContext().startActivity(intent)
                    }
                }
            }
        })
        phoneDialog!!.show()
    }
}
