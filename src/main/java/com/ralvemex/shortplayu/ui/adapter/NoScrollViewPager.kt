/*
 * Both touch handlers always return false, so the pager neither intercepts nor consumes swipes,
 * and pages change only through calls such as setCurrentItem.
 */
package com.ralvemex.shortplayu.ui.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** A ViewPager that only moves when told to: swipes are ignored. */
class NoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    override fun onTouchEvent(ev: MotionEvent): Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false
}
