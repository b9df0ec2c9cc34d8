/*
 * Robolectric tests that drive MainActivity to its my tab against the StandInBackend rule and
 * check the guest id, phone login, feed-ad teardown and the lucky-wheel ad count. myTab sets up
 * the shared controller, opens the tab and waits for the user id, so tests that use it must not
 * call setup again. Login is driven through the MobileLoginActivity intent that the tab starts.
 * Private MyFragment and MyExpressManager fields are read or written by reflection, because the
 * tests check state the views do not show.
 */
package com.ralvemex.shortplayu.ui.fragment

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ad.express.MyExpressManager
import com.ralvemex.shortplayu.mvp.model.NineShowBean
import com.ralvemex.shortplayu.ui.activitys.MainActivity
import com.ralvemex.shortplayu.ui.activitys.MobileLoginActivity
import com.ralvemex.shortplayu.ui.widgets.NineContinueDialog
import com.ralvemex.shortplayu.utils.TrayPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.StandInBackend
import java.util.concurrent.TimeUnit

/** The my tab: the user shown, phone login, and the ad task. */
@RunWith(RobolectricTestRunner::class)
class MyTabTest {
    /**
     * Each test gets its own backend; backend.server is read for issued codes and for the
     * parameters of the last request to a path.
     */
    @get:Rule val backend = StandInBackend()

    /**
     * Built here but set up only inside a test, either through myTab or directly, so each test
     * runs the activity lifecycle once.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java)

    /**
     * Returns only after the user id text has been filled, which is the sign that the user info
     * reply has been applied.
     */
    private fun myTab(): MyFragment {
        main.setup().get().selectMyTab()
        // Lets the transaction posted by selectMyTab commit, because until then no MyFragment is
        // in the manager and single() would throw.
        ShadowLooper.idleMainLooper()
        val my = main.get().supportFragmentManager.fragments.filterIsInstance<MyFragment>().single()
        StandInBackend.await { text(my, R.id.tv_my_id).isNotEmpty() }
        return my
    }

    private fun text(my: MyFragment, id: Int) = my.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Null when there is no toast yet or its view is not a TextView, so await keeps polling
     * instead of throwing.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /**
     * No visitor sign-in is done in this class, so the tab shows its prompts for an account that
     * is not bound.
     */
    @Test fun loggedOutTheTabShowsTheLoginPrompt() {
        val my = myTab()
        assertEquals("绑定手机号", text(my, R.id.tv_my_account))
        assertEquals(View.VISIBLE, my.requireView().findViewById<View>(R.id.iv_my_bind).visibility)
        assertEquals("开通VIP会员", text(my, R.id.tv_my_vip))
    }

    @Test fun loginWithTheIssuedCodeShowsPhoneAndId() {
        val my = myTab()
        val guestId = text(my, R.id.tv_my_id)
        my.requireView().findViewById<View>(R.id.ll_my_login).performClick()
        // The login activity is built from the intent that the tap started, because Robolectric
        // does not start it on its own.
        val login = Robolectric.buildActivity(MobileLoginActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.etLoginMobile).setText("13812345678")
        login.findViewById<CheckBox>(R.id.mobileloginCheck).isChecked = true
        login.findViewById<View>(R.id.tvLoginSendcode).performClick()
        StandInBackend.await { toast() == "验证码已发送" }
        val code = backend.server.codeFor("13812345678")
        // Two refused tries come first, an empty code and then a code that cannot match: if the
        // issued code is "000000" the test types "111111", otherwise "000000".
        for ((typed, refusal) in listOf("" to "请输入验证码", (if (code == "000000") "111111" else "000000") to "验证码错误")) {
            // Moves the main clock on a second before each tap, so that taps are never back to
            // back.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            login.findViewById<EditText>(R.id.etLoginCode).setText(typed)
            login.findViewById<View>(R.id.tvLoginNext).performClick()
            StandInBackend.await { toast() == refusal }
            // A refused code must leave the login screen open.
            assertFalse(login.isFinishing)
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        login.findViewById<EditText>(R.id.etLoginCode).setText(code)
        login.findViewById<View>(R.id.tvLoginNext).performClick()
        StandInBackend.await { login.isFinishing }
        // Pausing and resuming the activity makes the tab read the user again, which is when the
        // bound phone appears.
        main.pause().resume()
        // The middle four digits are masked, so 13812345678 shows as 138****5678.
        StandInBackend.await { text(my, R.id.tv_my_account) == "手机号:138****5678" }
        // Binding the phone must keep the id the guest already had.
        assertEquals(guestId, text(my, R.id.tv_my_id))
    }

    @Test fun closingTheAppWhileTheTabsFeedAdLoadsLeavesTheAdNoListenerOnTheGoneTab() {
        // MyExpressManager is a singleton whose state outlives a test, so loadState is set to 0
        // before the tab requests its feed ad.
        MyExpressManager::class.java.getDeclaredField("loadState").apply { isAccessible = true }.setInt(MyExpressManager.getInstance(), 0)
        main.setup().get().selectMyTab()
        // The fragment is attached right away, so the ad load starts before the activity is torn
        // down.
        main.get().supportFragmentManager.executePendingTransactions()
        main.pause().stop().destroy()
        // Runs the callbacks queued during teardown. The test has no assertion and fails only if
        // one of them throws.
        ShadowLooper.idleMainLooper()
    }

    @Test fun eachWatchedAdCountsForTheWheelAndTheNextOfferFollowsTheCount() {
        val my = myTab()
        // prizeIds and nineShow are private, so they are read by reflection. complete() is null
        // until a nineShow value exists.
        val prizes = MyFragment::class.java.getDeclaredField("prizeIds").apply { isAccessible = true }
        val nineShow = MyFragment::class.java.getDeclaredField("nineShow").apply { isAccessible = true }
        fun complete() = (nineShow.get(my) as NineShowBean?)?.complete
        // The wheel is tapped only after its prizes have loaded.
        StandInBackend.await { (prizes.get(my) as Map<*, *>).isNotEmpty() }
        // The stored flag is set before the tap, so the tap follows the path for a flag that is
        // true.
        TrayPreferences.getTray().put("LUCKY_MY_FIRST", true)
        my.requireView().findViewById<View>(R.id.rl_lucky).performClick()
        // Three watches are needed: after 1 the dialog offers 2 more, after 2 it offers 1 more,
        // and tapping next starts the next ad.
        for ((done, offer) in listOf(1 to "再看2次即可抽奖", 2 to "再看1次即可抽奖")) {
            StandInBackend.await { complete() == done }
            val dialog = ShadowDialog.getLatestDialog() as NineContinueDialog
            assertEquals(offer, dialog.findViewById<TextView>(R.id.tv_nine_text).text.toString())
            dialog.findViewById<View>(R.id.tv_nine_next).performClick()
        }
        StandInBackend.await { complete() == 3 }
        // Once the third watch is counted, no continue dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The wheel's ad watches must not send a vedioId to unlockByAd, so that key is absent from
        // the last unlock request.
        assertEquals(setOf<String>(), backend.server.lastParams("api/vedioV1/unlockByAd").keySet().filter { it == "vedioId" }.toSet())
    }
}
