/*
 * Serves a fixed list of prebuilt fragments to a ViewPager2 by position. Each position doubles as
 * the stable item id, and containsItem reports true only for ids that createFragment has already
 * handed out.
 */
package com.ralvemex.shortplayu.ui.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class RecommendPageAdapter(private val fragments: List<Fragment>, fragment: Fragment): FragmentStateAdapter(fragment){

    private val createdItemIds = hashSetOf<Long>()

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // 记录已创建的项
        createdItemIds.add(getItemId(position))
        // Returns the stored instance itself, not a new fragment.
        return fragments[position]
    }

    // 唯一标识每个项
    override fun getItemId(position: Int): Long {
        return position.toLong() // 返回position作为唯一ID
    }

    // 检查指定项是否存在
    override fun containsItem(itemId: Long): Boolean {
        return createdItemIds.contains(itemId) // 检查项是否已创建
    }

}
