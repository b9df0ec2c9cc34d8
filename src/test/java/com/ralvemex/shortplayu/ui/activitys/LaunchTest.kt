/*
 * Walks the app's start-up under Robolectric: the splash with its consent dialogs, the three-step
 * guide, MainActivity's four bottom tabs and the double-back exit. Activities are never really
 * started. started() takes the intent the previous activity recorded on its shadow, checks the
 * target class and builds that activity from the intent, so each step is asserted before the next
 * is driven. launch() waits until the splash either shows a dialog or finishes, which covers a
 * first run and a run where consent was already stored in TrayPreferences.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ui.fragment.MainFragment
import com.ralvemex.shortplayu.ui.fragment.MyFragment
import com.ralvemex.shortplayu.ui.fragment.RecommendFragment
import com.ralvemex.shortplayu.ui.fragment.VipEnjoyFragment
import com.ralvemex.shortplayu.ui.widgets.PowerDialog2
import com.ralvemex.shortplayu.utils.TrayPreferences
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.StandInBackend
import state.AppState
import java.util.concurrent.TimeUnit

/** The start: launcher, consent, guide, the four tabs and leaving by back. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule val backend = StandInBackend()

    private fun <T : Activity> started(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        // Fails at once when the next started activity has a different class, rather than building
        // the wrong screen.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun launch(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        StandInBackend.await { ShadowDialog.getLatestDialog() != null || splash.isFinishing }
        return splash
    }

    @Test fun firstRunAgreesThenGoesThroughTheGuideToMain() {
        val splash = launch()
        // On a first run the shown dialog asks for consent, and agreeing finishes the splash and
        // starts the guide.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialogper_next).performClick()
        assertTrue(splash.isFinishing)
        val guide = started(splash, GuideActivity::class.java)
        // The guide's next buttons are tapped in page order; the third finishes the guide and
        // opens main with the loan tab selected.
        for (next in listOf(R.id.ll_guide1_next, R.id.ll_guide2_next, R.id.ll_guide3_next)) guide.findViewById<View>(next).performClick()
        assertTrue(guide.isFinishing)
        val main = started(guide, MainActivity::class.java)
        assertTrue(main.findViewById<View>(R.id.tab_iv_loan).isSelected)
    }

    @Test fun refusingBothConsentDialogsClosesTheApp() {
        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialogper_back).performClick()
        // Declining the first dialog shows a PowerDialog2 as the last shown dialog, and declining
        // that too finishes the splash with nothing started.
        val again = ShadowDialog.getShownDialogs().last()
        assertTrue(again is PowerDialog2)
        again.findViewById<View>(R.id.btn_dialogper_back).performClick()
        assertTrue(splash.isFinishing)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test fun laterRunGoesStraightToMain() {
        // Storing AGREED_KEY before launch makes the splash skip the dialogs and go straight to
        // MainActivity, where the enjoy tab is visible.
        TrayPreferences.getTray().put(SplashActivity.AGREED_KEY, true)
        val splash = launch()
        assertTrue(splash.isFinishing)
        val main = started(splash, MainActivity::class.java)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tab_rl_enjoy).visibility)
    }

    @Test fun eachTabShowsItsFragmentAndSelectsItsIcon() {
        // enjoyEnabled is set before MainActivity is built so the enjoy tab can be clicked.
        AppState.enjoyEnabled = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = listOf(
            Triple(R.id.tab_rl_recommend, R.id.tab_iv_recommend, RecommendFragment::class.java),
            Triple(R.id.tab_rl_enjoy, R.id.tab_iv_enjoy, VipEnjoyFragment::class.java),
            Triple(R.id.tab_rl_my, R.id.tab_iv_my, MyFragment::class.java),
            Triple(R.id.tab_rl_loan, R.id.tab_iv_loan, MainFragment::class.java),
        )
        for ((index, tab) in tabs.withIndex()) {
            main.findViewById<View>(tab.first).performClick()
            ShadowLooper.idleMainLooper()
            // Only fragments in content_layout that are not hidden count, so each tab must leave
            // exactly one of its fragments showing.
            val shown = main.supportFragmentManager.fragments.filter { it.id == R.id.content_layout && !it.isHidden }
            assertEquals(listOf<Class<out Fragment>>(tab.third), shown.map { it.javaClass })
            // tabIndex follows the click order modulo 4: recommend gives 1, enjoy 2, my 3, and
            // loan wraps to 0.
            assertEquals((index + 1) % 4, AppState.tabIndex)
            val icon = main.findViewById<View>(tab.second)
            // The enjoy icon is checked by its scale instead of its selected state, and it is left
            // out of the check that the other icons are deselected.
            if (tab.second == R.id.tab_iv_enjoy) assertEquals(1f, icon.scaleX) else assertTrue(icon.isSelected)
            tabs.filter { it != tab && it.second != R.id.tab_iv_enjoy }
                .forEach { assertFalse(main.findViewById<View>(it.second).isSelected) }
        }
    }

    @Test fun backOnceHintsAndTwiceWithinTwoSecondsExits() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        StandInBackend.await { ShadowToast.getLatestToast() != null }
        assertEquals("再次点击退出ShortPlay U", (ShadowToast.getLatestToast().view as TextView).text)
        // After 2.5 seconds the first press has lapsed, so the next press only hints again and
        // does not finish; the third follows at once and exits.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        ShadowLooper.idleMainLooper()
        assertTrue(main.isFinishing)
    }
}
