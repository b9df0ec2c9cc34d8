/*
 * Shows a three-page intro in a NoScrollViewPager with a PageIndicatorView. Page changes reach
 * pageChangeListener, which moves the indicator and stores the position. The start button and each
 * page's next button both advance the page by one. Once currentPage equals the page count, the
 * activity opens the next screen with a fade and finishes. The back key is swallowed.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.bootstrap.UserManager
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.ui.adapter.NoScrollViewPager
import com.ralvemex.shortplayu.ui.adapter.VPAdapter
import com.rd.PageIndicatorView

class GuideActivity : BaseActivity() {
    /**
     * Set by onPageSelected and incremented by the start button.
     */
    private var currentPage: Int = 0



    /**
     * The array's size sets the indicator count and the point at which the start button leaves the
     * intro.
     */
    private var guideLayouts = intArrayOf(
        R.layout.item_guide1,
        R.layout.item_guide2,
        R.layout.item_guide3
    )

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelection(position)
            setCurrentPage(position)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    override fun getLayoutId(): Int = R.layout.activity_guide

    override fun shouldSetBackground(): Boolean = false

    override fun initView() {
        initViewPager()

    }

    private fun initViewPager() {
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setCount(guideLayouts.size)
        val adapter = VPAdapter(this, guideLayouts)
        // A page's own next button does what the start button does.
        adapter.setOnNextClickListener(object : VPAdapter.OnNextClickListener {
            override fun onNextClick(position: Int) {
                findViewById<TextView>(R.id.btn_guide_start).performClick()
            }
        })

        findViewById<NoScrollViewPager>(R.id.vp_guide_viewpager).adapter = adapter
        findViewById<NoScrollViewPager>(R.id.vp_guide_viewpager).setOnPageChangeListener(pageChangeListener)

        // With three pages, taps move currentPage from 0 to 1, 2 and then 3. The third tap makes
        // it equal to the size, which triggers the exit.
        findViewById<TextView>(R.id.btn_guide_start).setOnClickListener {
            findViewById<NoScrollViewPager>(R.id.vp_guide_viewpager).currentItem = ++currentPage
            if (currentPage == guideLayouts.size) {
                // An empty or null token opens MainActivity. Any other token opens VipActivity
                // with an empty Bundle.
                if (TextUtils.isEmpty(UserManager.getInstance().token)) {
                    openActivity(MainActivity::class.java)
                } else {
                    val bundle = Bundle()
                    openActivity(VipActivity::class.java, bundle)
                }
                // Called right after starting the next activity, so the fade applies to that
                // transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listener from the pager.
        findViewById<NoScrollViewPager>(R.id.vp_guide_viewpager).setOnPageChangeListener(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 返回键无效
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    fun setCurrentPage(currentPage: Int) {
        this.currentPage = currentPage
    }
}
