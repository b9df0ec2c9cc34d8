/*
 * The visible flag makes each change of state reach the hooks once, even when onResume and
 * onHiddenChanged both report it. loaded is cleared when the view is destroyed, so a recreated
 * view is built again the next time it shows.
 */
package com.ralvemex.shortplayu.ui.fragment.base

/**
 * A fragment that builds its page the first time it is shown (resumed and not hidden), and reports
 * each time it becomes visible or invisible, for hide/show tab hosts and ViewPager2 pages alike.
 */
abstract class LazyLoadBaseFragment : BaseFragment() {
    private var loaded = false
    private var visible = false

    open fun attachPresenter() {}

    open fun onFragmentResume() {}

    open fun onFragmentPause() {}

    open fun onUserVisibleChanged(isVisible: Boolean) {}

    open fun resumeData() {}

    open fun stopBanner() {}

    /**
     * Left empty so that onViewCreated does not build the page; setVisible calls BaseFragment's
     * version on the first showing instead.
     */
    override fun initPage() {}

    override fun onResume() {
        super.onResume()
        if (!isHidden) setVisible(true)
    }

    override fun onPause() {
        super.onPause()
        setVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A hidden change while paused is ignored; onResume applies the hidden state when the
        // fragment resumes.
        if (isResumed) setVisible(!hidden)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loaded = false
    }

    private fun setVisible(isVisible: Boolean) {
        // A repeated report is dropped, e.g. onPause arriving after onHiddenChanged(true) has
        // already marked the fragment invisible.
        if (visible == isVisible) return
        visible = isVisible
        if (isVisible) {
            if (!loaded) {
                loaded = true
                // The presenter is attached before initView, initData and initListeners run, so
                // they can use it.
                attachPresenter()
                super.initPage()
            }
            onFragmentResume()
            resumeData()
        } else {
            onFragmentPause()
            stopBanner()
        }
        onUserVisibleChanged(isVisible)
    }
}
