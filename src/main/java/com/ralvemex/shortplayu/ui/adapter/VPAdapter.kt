/*
 * Builds the pages of the new-user guide for a ViewPager. The pager reports 10000 pages and
 * repeats the given layouts in a cycle. Each page is inflated on demand, and its guide index
 * (position modulo the layout count) selects which views are wired up. Each wired page starts
 * looping animations 200 ms after binding. Taps on a page's next button reach OnNextClickListener
 * with that guide index.
 */
package com.ralvemex.shortplayu.ui.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ralvemex.shortplayu.R

/**
 * description：新手引导适配器
 */
class VPAdapter() : PagerAdapter() {
    /**
     * Page count reported to the ViewPager; pages beyond the layout count reuse layouts cyclically
     * rather than ending.
     */
    private val count = 10000
    /**
     * Set only by the secondary constructor, as is context; an adapter built with the empty
     * constructor throws on first instantiateItem.
     */
    private lateinit var layoutList: IntArray
    private var rl_guide1: RelativeLayout? = null
    private var rl_guide2: RelativeLayout? = null
    private var rl_guide3: RelativeLayout? = null
    private lateinit var context: Context
    private var listener: OnNextClickListener? = null

    constructor(context: Context, layoutList: IntArray) : this() {
        this.context = context
        this.layoutList = layoutList
    }

    override fun getCount(): Int {
        return count
    }

    /**
     * A page key is the very view that instantiateItem returned, so the pager matches pages by
     * comparing the two directly.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * Only detaches the view; it keeps running whatever animations it had.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Position wraps onto the layout list: with three layouts, position 4 gives index 1, the
        // second guide layout.
        val layoutId = layoutList[position % layoutList.size]
        val view: View = View.inflate(context, layoutId, null)
        // The wrapped index, not the pager position, drives binding, so every repeat of a layout
        // is wired the same way.
        bindGuideView(view, position % layoutList.size)
        if (view.parent != null) {
            container.removeView(view)
        }
        container.addView(view)
        return view
    }

    /**
     * Only indexes 0, 1 and 2 are wired; any further layout is shown with no click handler or
     * animation.
     */
    private fun bindGuideView(view: View, position: Int) {
        when (position) {
            0 -> {
                rl_guide1 = view.findViewById(R.id.rl_guide1)
                val tvGuide1Top: TextView = view.findViewById(R.id.tv_guide1_top)
                val tvGuide1Bottom: TextView = view.findViewById(R.id.tv_guide1_bottom)
                val llGuide1Next: LinearLayout = view.findViewById(R.id.ll_guide1_next)
                val ivGuide1Rotating: ImageView = view.findViewById(R.id.iv_guide1_bg) //背景图
                val ivGuide1Flying: ImageView = view.findViewById(R.id.iv_guide2_bg)
                // The listener receives the guide index (0 here), not the pager position.
                llGuide1Next.setOnClickListener { onGuide1NextClick(position, it) }
                // Delayed by 200 ms after binding, so the animations start once the page has been
                // posted and laid out.
                llGuide1Next.postDelayed(
                    { startGuide1Animations(llGuide1Next, ivGuide1Rotating, ivGuide1Flying) },
                    200
                )
            }

            1 -> {
                rl_guide2 = view.findViewById(R.id.rl_guide2)
                val llGuide2Next: LinearLayout = view.findViewById(R.id.ll_guide2_next)
                llGuide2Next.setOnClickListener { onGuide2NextClick(position, it) }
                llGuide2Next.postDelayed({ startGuide2Pulse(llGuide2Next) }, 200)
            }

            2 -> {
                rl_guide3 = view.findViewById(R.id.rl_guide3)
                val llGuide3Next: LinearLayout = view.findViewById(R.id.ll_guide3_next)
                llGuide3Next.setOnClickListener { onGuide3NextClick(position, it) }
                llGuide3Next.postDelayed({ startGuide3Pulse(llGuide3Next) }, 200)
            }
        }
    }

    private fun onGuide3NextClick(position: Int, view: View) {
        listener?.onNextClick(position)
    }

    private fun startGuide3Pulse(llGuide3Next: LinearLayout) {
        // Repeat count -1 matches ObjectAnimator.INFINITE, so the pulse loops for as long as the
        // view lives.
        YoYo.with(Techniques.Pulse).duration(1000).repeat(-1)
            .playOn(llGuide3Next)
    }

    private fun onGuide2NextClick(position: Int, view: View) {
        listener?.onNextClick(position)
    }

    private fun startGuide2Pulse(llGuide2Next: LinearLayout) {
        YoYo.with(Techniques.Pulse).duration(1000).repeat(-1)
            .playOn(llGuide2Next)
    }

    private fun onGuide1NextClick(position: Int, view: View) {
        listener?.onNextClick(position)
    }

    /**
     * Pulses the next button and spins both images endlessly at constant speed.
     */
    private fun startGuide1Animations(
        next: LinearLayout,
        rotating: ImageView,
        flying: ImageView
    ) {
        YoYo.with(Techniques.Pulse).duration(1000).repeat(-1).playOn(next)

        val animator: ObjectAnimator = ObjectAnimator.ofFloat(rotating, "rotation", 0f, 360f)
        animator.setDuration(1000)
        animator.setRepeatCount(ObjectAnimator.INFINITE)
        // A linear interpolator keeps the speed even, so each 360-degree turn flows into the next
        // without easing at the seam.
        animator.setInterpolator(LinearInterpolator())
        animator.start()

        val flyingAnimator: ObjectAnimator = ObjectAnimator.ofFloat(flying, "rotation", 0f, 360f)
        // The 900 ms turn against the other image's 1000 ms keeps the two images drifting in and
        // out of phase.
        flyingAnimator.setDuration(900)
        flyingAnimator.setRepeatCount(ObjectAnimator.INFINITE)
        flyingAnimator.setInterpolator(LinearInterpolator())
        flyingAnimator.start()
    }

    fun setOnNextClickListener(listener: OnNextClickListener) {
        this.listener = listener
    }

    interface OnNextClickListener {
        fun onNextClick(position: Int)
    }
}
