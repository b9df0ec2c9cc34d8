// Stand-in for the view accessors that the retired Kotlin Android Extensions plugin generated for
// layout activity_order_record: one property per id the code reads.
package kotlinx.android.synthetic.main.activity_order_record

import android.app.Activity
import com.ralvemex.shortplayu.R

/**
 * Each read calls findViewById anew, whereas the plugin's accessors cache the view they find.
 */
val Activity.iv_left_icon: android.widget.ImageView get() = findViewById(R.id.iv_left_icon)
val Activity.recy_drawcash: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recy_drawcash)
val Activity.srl_drawcash: com.scwang.smartrefresh.layout.SmartRefreshLayout get() = findViewById(R.id.srl_drawcash)
val Activity.tv_right: android.widget.TextView get() = findViewById(R.id.tv_right)
val Activity.tv_title: android.widget.TextView get() = findViewById(R.id.tv_title)
