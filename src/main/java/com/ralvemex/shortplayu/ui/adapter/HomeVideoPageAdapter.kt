/*
 * Supplies a ViewPager2 with one MovieFragment for each entry of the list, passing the type's id
 * and the page index. Every fragment it creates is recorded by position in a map that callers read
 * through getFragmentMap.
 */
package com.ralvemex.shortplayu.ui.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ralvemex.shortplayu.mvp.model.HotStyleTypesBean
import com.ralvemex.shortplayu.ui.fragment.MovieFragment

/** The home tab's pages, one MovieFragment per hot style type; keeps each page by its position. */
class HomeVideoPageAdapter(private val types: List<HotStyleTypesBean>, fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    private val fragmentMap = HashMap<Int, Fragment>()

    fun getFragmentMap(): Map<Int, Fragment> = fragmentMap

    override fun getItemCount() = types.size

    /**
     * A page that is created again replaces the earlier entry for that position, so the map holds
     * the latest fragment for each.
     */
    override fun createFragment(position: Int): Fragment =
        MovieFragment.newInstance(types[position].typeId, position).also { fragmentMap[position] = it }
}
