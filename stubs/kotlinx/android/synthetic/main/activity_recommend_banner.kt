// Stand-in for the view accessors that the retired Kotlin Android Extensions plugin generated for
// layout activity_recommend_banner: one property per id the code reads.
package kotlinx.android.synthetic.main.activity_recommend_banner

import android.app.Activity
import com.ralvemex.shortplayu.R

/**
 * No caching here, unlike the plugin's accessors.
 */
val Activity.tv_banner_title: android.widget.TextView get() = findViewById(R.id.tv_banner_title)
val Activity.vip_banner: com.youth.banner.Banner<*, *> get() = findViewById(R.id.vip_banner)
