// Stand-in for the view accessors that the retired Kotlin Android Extensions plugin generated for
// layout fragment_follow_video: one property per id the code reads.
package kotlinx.android.synthetic.main.fragment_follow_video

import androidx.fragment.app.Fragment
import com.ralvemex.shortplayu.R

/**
 * requireView() throws when there is no view, where the plugin gives null.
 */
val Fragment.rv_follow: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById(R.id.rv_follow)
