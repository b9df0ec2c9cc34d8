/*
 * Checks the prize wheel screen NineActivity against the StandInBackend rule, along with the hint
 * screen, continue dialog and pay screen it leads to. wheel() signs in a visitor and has the
 * backend count a given number of ad unlocks through unlockByAd. It then builds the activity and
 * waits for the first prize text, so later assertions see the backend's prizes. The private await
 * polls a condition for up to ten seconds, idling the main looper 50 ms and sleeping 5 ms of real
 * time each round so replies from other threads can land. started() uses await to take started
 * intents until one targets the wanted class.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.bootstrap.UserManager
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.R
import com.sunfusheng.marqueeview.MarqueeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInBackend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LuckyWheelTest {

    @get:Rule val backend = StandInBackend()

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // check throws IllegalStateException with "timed out" once ten wall-clock seconds pass
            // without the condition holding.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** The wheel once its prizes show; [adsWatched] wheel ads are counted by the backend first. */
    private fun wheel(adsWatched: Int = 0, afterAd: Boolean = false): NineActivity {
        backend.visitor()
        repeat(adsWatched) { MintsApplication.getInstance().apiService.unlockByAd(HashMap()).toBlocking().first() }
        val intent = Intent(MintsApplication.getInstance(), NineActivity::class.java).putExtra(NineActivity.AD_SHOW_KEY, afterAd)
        val activity = Robolectric.buildActivity(NineActivity::class.java, intent).setup().get()
        await { prize(activity, R.id.item1) == "VIP 1天" }
        return activity
    }

    private fun prize(activity: NineActivity, item: Int) =
        activity.findViewById<View>(item).findViewById<TextView>(R.id.tv_panel_item_text).text.toString()

    private fun started(activity: NineActivity, cls: Class<*>): Intent {
        var intent: Intent? = null
        await {
            // nextStartedActivity consumes each intent it returns, so intents for other classes
            // are dropped while waiting.
            intent = shadowOf(activity).nextStartedActivity
            intent?.component?.className == cls.name
        }
        return intent!!
    }

    @Test fun theWheelShowsTheBackendsPrizesRuleAndTicker() {
        val activity = wheel()
        assertEquals("VIP 30天", prize(activity, R.id.item4))
        assertEquals(14, activity.findViewById<MarqueeView>(R.id.marqueeView).childCount)
        assertTrue(activity.findViewById<TextView>(R.id.tv_nine_rule).text.startsWith("每看完3次广告"))
    }

    @Test fun aRewardAdGrantsASpinThatOpensThePaymentForItsPrize() {
        val activity = wheel(adsWatched = 3)
        // With three ads counted, the action button leads to NinePayActivity instead of the hint.
        activity.findViewById<View>(R.id.btn_action).performClick()
        val pay = started(activity, NinePayActivity::class.java)
        // The eight cells around the centre cell of the grid; the pay screen's TITLE must match
        // one of their prizes.
        val prizes = listOf(R.id.item1, R.id.item2, R.id.item3, R.id.item6, R.id.item9, R.id.item8, R.id.item7, R.id.item4)
            .map { prize(activity, it) }
        assertTrue(pay.getStringExtra("TITLE") in prizes)
        assertTrue(pay.getStringExtra("PID")!!.startsWith("w_"))
    }

    @Test fun withAdsStillOwedTheHintSaysHowManyAreLeft() {
        val activity = wheel(adsWatched = 1)
        activity.findViewById<View>(R.id.btn_action).performClick()
        val hint = Robolectric.buildActivity(NineKnowActivity::class.java, started(activity, NineKnowActivity::class.java)).setup().get()
        // The rule asks for three ads and one is counted, so the hint reports 3 - 1 = 2 still
        // owed.
        assertEquals("再看2次广告后抽手机", hint.findViewById<TextView>(R.id.tv_nine_know_text).text.toString())
    }

    @Test fun afterAnAdWithMoreOwedTheContinueDialogOffersTheNext() {
        val activity = wheel(afterAd = true)
        // With AD_SHOW_KEY set and no unlocks counted beforehand, the button shows a dialog
        // instead of starting an activity.
        activity.findViewById<View>(R.id.btn_action).performClick()
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("再看2次即可抽奖", dialog.findViewById<TextView>(R.id.tv_nine_text).text.toString())
    }

    @Test fun payingForThePrizeEndsNotPaid() {
        backend.visitor()
        val intent = Intent(MintsApplication.getInstance(), NinePayActivity::class.java)
            .putExtra("PID", "w_vip1").putExtra("TITLE", "VIP 1天").putExtra("TYPE", "v")
        val controller = Robolectric.buildActivity(NinePayActivity::class.java, intent).setup()
        // The pay button requests pay params for the PID extra; the backend never marks that order
        // paid, so the flow ends in a payError report and the user is not VIP.
        controller.get().findViewById<View>(R.id.iv_nine_right_next).performClick()
        await { backend.server.lastParams("api/vip/getVipPayParams") != null }
        assertEquals("w_vip1", backend.server.lastParams("api/vip/getVipPayParams").get("pid").asString)
        await { backend.server.lastParams("api/vip/payError") != null }
        assertFalse(UserManager.getInstance().isVip)
    }
}
