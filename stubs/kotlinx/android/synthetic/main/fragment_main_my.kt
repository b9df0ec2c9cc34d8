// Stand-in for the view accessors that the retired Kotlin Android Extensions plugin generated for
// layout fragment_main_my: one property per id the code reads.
package kotlinx.android.synthetic.main.fragment_main_my

import androidx.fragment.app.Fragment
import com.ralvemex.shortplayu.R

/**
 * Each read looks the view up again and throws through requireView() when the fragment has no
 * view, where the plugin's accessors cache views and give null.
 */
val Fragment.btn_action: android.widget.TextView get() = requireView().findViewById(R.id.btn_action)
val Fragment.fl_ad: android.widget.FrameLayout get() = requireView().findViewById(R.id.fl_ad)
val Fragment.iv_my_bind: android.widget.ImageView get() = requireView().findViewById(R.id.iv_my_bind)
val Fragment.ll_contactus: android.widget.LinearLayout get() = requireView().findViewById(R.id.ll_contactus)
val Fragment.ll_my_feed: android.widget.LinearLayout get() = requireView().findViewById(R.id.ll_my_feed)
val Fragment.ll_my_login: android.widget.LinearLayout get() = requireView().findViewById(R.id.ll_my_login)
val Fragment.ll_my_payrecord: android.widget.LinearLayout get() = requireView().findViewById(R.id.ll_my_payrecord)
val Fragment.ll_my_record: android.widget.LinearLayout get() = requireView().findViewById(R.id.ll_my_record)
val Fragment.ll_my_setting: android.widget.LinearLayout get() = requireView().findViewById(R.id.ll_my_setting)
val Fragment.rl_lucky: android.widget.RelativeLayout get() = requireView().findViewById(R.id.rl_lucky)
val Fragment.tv_contact: android.widget.TextView get() = requireView().findViewById(R.id.tv_contact)
val Fragment.tv_my_account: android.widget.TextView get() = requireView().findViewById(R.id.tv_my_account)
val Fragment.tv_my_btn: android.widget.TextView get() = requireView().findViewById(R.id.tv_my_btn)
val Fragment.tv_my_id: android.widget.TextView get() = requireView().findViewById(R.id.tv_my_id)
val Fragment.tv_my_status: android.widget.TextView get() = requireView().findViewById(R.id.tv_my_status)
val Fragment.tv_my_vip: android.widget.TextView get() = requireView().findViewById(R.id.tv_my_vip)
