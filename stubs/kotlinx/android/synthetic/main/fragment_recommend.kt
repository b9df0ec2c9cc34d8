// Stand-in for the view accessors that the retired Kotlin Android Extensions plugin generated for
// layout fragment_recommend: one property per id the code reads.
package kotlinx.android.synthetic.main.fragment_recommend

import androidx.fragment.app.Fragment
import com.ralvemex.shortplayu.R

/**
 * Throws when the fragment has no view, where the plugin's accessor would give null.
 */
val Fragment.iv_edit: android.widget.ImageView get() = requireView().findViewById(R.id.iv_edit)
val Fragment.iv_edit_close: android.widget.ImageView get() = requireView().findViewById(R.id.iv_edit_close)
val Fragment.tab_recommend: com.google.android.material.tabs.TabLayout get() = requireView().findViewById(R.id.tab_recommend)
val Fragment.tv_edit_text: android.widget.TextView get() = requireView().findViewById(R.id.tv_edit_text)
val Fragment.vp2_recommend: androidx.viewpager2.widget.ViewPager2 get() = requireView().findViewById(R.id.vp2_recommend)
