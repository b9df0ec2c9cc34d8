// Stand-in for the view accessors that the retired Kotlin Android Extensions plugin generated for
// layout fragment_vip_enjoy: one property per id the code reads.
package kotlinx.android.synthetic.main.fragment_vip_enjoy

import androidx.fragment.app.Fragment
import com.ralvemex.shortplayu.R

/**
 * Uncached lookup, unlike the plugin, which caches views.
 */
val Fragment.srl_enjoy: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = requireView().findViewById(R.id.srl_enjoy)
val Fragment.rv_enjoy: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById(R.id.rv_enjoy)
