/*
 * Reports the tapped view together with its row position in the list.
 */
package listener

import android.view.View

/** A tap on an order row's copy button. */
interface OnRecordClickListener {
    fun onRecordClick(view: View?, position: Int)
}
