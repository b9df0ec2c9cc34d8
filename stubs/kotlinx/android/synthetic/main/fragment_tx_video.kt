// Stand-in for the view accessors that the retired Kotlin Android Extensions plugin generated for
// layout fragment_tx_video: one property per id the code reads.
package kotlinx.android.synthetic.main.fragment_tx_video

import androidx.fragment.app.Fragment
import com.ralvemex.shortplayu.R

/**
 * Throws when there is no view, where the plugin gives null.
 */
val Fragment.recommend_view: com.ralvemex.shortplayu.video.tx.TxRecommendVideoView get() = requireView().findViewById(R.id.recommend_view)
