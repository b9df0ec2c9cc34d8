/*
 * Drives ad flows through real activities on Robolectric with the StandInBackend rule. It checks
 * both what appears on screen and the eCPM reports the backend receives, grouped by adType.
 * Helpers fetch a drama through the API, open its player the way the app does, and find a pager
 * row's item view inside its ViewPager2. Several tests advance the main looper by fixed durations.
 * Two tests instrument app packages so that time checks read Robolectric's clock.
 */
package com.ralvemex.shortplayu.ad

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.bootstrap.VideoNavigator
import app.reward.PreloadRewardVideo
import click.ClickGuard
import com.google.gson.Gson
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ad.express.ExpressAdListener
import com.ralvemex.shortplayu.ad.express.ExpressManager
import com.ralvemex.shortplayu.ad.express.MyExpressManager
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.ui.activitys.MainActivity
import com.ralvemex.shortplayu.ui.activitys.SplashForeAdActivity
import com.ralvemex.shortplayu.ui.activitys.VipActivity
import com.ralvemex.shortplayu.ui.activitys.WebActivity
import com.ralvemex.shortplayu.ui.fragment.MyFragment
import com.ralvemex.shortplayu.ui.widgets.DetailAdDialog
import com.ralvemex.shortplayu.ui.widgets.VipCountDialog
import com.ralvemex.shortplayu.video.tx.ShortVideoPagerView
import com.ralvemex.shortplayu.video.tx.SuperShortVideoView
import com.ralvemex.shortplayu.video.tx.TxVideoActivity
import com.ralvemex.shortplayu.video.tx.newrecommend.NewSuperShortVideoView
import com.ralvemex.shortplayu.video.tx.newrecommend.NewTxVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.StandInBackend
import server.StandInBackend.await
import state.AppState
import java.lang.ref.WeakReference
import java.time.Duration

/** Splash on return, reward ads, feed ads on the My tab and in the players, the VIP and ad-unlock offers, eCPM reports. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @get:Rule val backend = StandInBackend()

    /** Robolectric's clock starts again with each test, so a tap an earlier test made may still look recent. */
    @Before fun forgetEarlierTaps() = ClickGuard::class.java.getDeclaredField("lastId").run {
        // lastId is static, so setting it to null on a null receiver clears it for the whole class
        // before each test.
        isAccessible = true
        set(null, null)
    }

    /**
     * In these tests, splash ads report type 0, feed ads type 1, reward ads type 2, and the main
     * screen's start type 3.
     */
    private fun reported(adType: String) = backend.server.adReports().filter { it.get("adType").asString == adType }

    private fun drama(id: Int): VedioBean = MintsApplication.getInstance().apiService
        .getBannerList(hashMapOf<String, Any>("typeId" to id / 100, "page" to 1, "size" to 12)).toBlocking().first().data.list
        .first { it.vedioId == id }

    private fun player(id: Int): ActivityController<TxVideoActivity> {
        // A blank host activity opens the drama through VideoNavigator, and the player is built
        // from the intent that launch produced, so its extras match what the app sends.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoNavigator.openVedioPage(host, drama(id))
        return Robolectric.buildActivity(TxVideoActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private fun ShortVideoPagerView<*, *>.row(position: Int): View? =
        ((getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)?.itemView

    /** The tracker's 30 s are wall-clock time: its package is instrumented so that they follow Robolectric's clock. */
    @Config(instrumentedPackages = ["com.ralvemex.shortplayu.utils"])
    @Test fun returningAfterThirtySecondsShowsTheSplashAdWhichCloses() {
        val page = Robolectric.buildActivity(WebActivity::class.java).setup()
        page.pause().stop()
        // Ten seconds away is below the threshold, so coming back starts nothing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10))
        page.restart().resume()
        assertNull(shadowOf(page.get()).nextStartedActivity)

        page.pause().stop()
        // Thirty-one seconds away is past the thirty-second threshold, so coming back must launch
        // SplashForeAdActivity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31))
        page.restart().resume()
        val intent = shadowOf(page.get()).nextStartedActivity
        assertEquals(SplashForeAdActivity::class.java.name, intent.component!!.className)
        val splash = Robolectric.buildActivity(SplashForeAdActivity::class.java, intent).setup().get()
        // One child in the root frame means the splash ad view was attached. Its report is adType
        // 0 with a cpmFen of "300".
        assertEquals(1, splash.findViewById<FrameLayout>(R.id.fl_gromore_root).childCount)
        await { reported("0").isNotEmpty() }
        assertEquals("300", reported("0")[0].get("cpmFen").asString)
        // Three more seconds on the clock let the splash finish by itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(splash.isFinishing)
    }

    @Test fun aShownRewardAdReportsItsEcpmAndPreloadsTheNextOne() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<Any>()
        val callback = object : AdCallback {
            override fun onSuccess() {}
            override fun onClose(map: HashMap<String, Any>?) { results.add(map!!) }
            override fun onFail() { results.add("fail") }
        }
        // Closing the reward ad shown for carrier "2" hands back a map with the same carrierType
        // and reports adType 2 with a cpmFen of "500".
        RewardAdHelper.showRewardAd(host, "2", callback)
        await { results.isNotEmpty() }
        assertEquals("2", (results[0] as Map<*, *>)["carrierType"])
        await { reported("2").isNotEmpty() }
        assertEquals("500", reported("2")[0].get("cpmFen").asString)

        // A second reward ad, this time through AdManager for carrier "1", must also close with
        // its own carrierType. This checks that a following ad was available after the first.
        AdManager.instance.showRewardAd(host, "1", callback)
        await { results.size == 2 }
        assertEquals("1", (results[1] as Map<*, *>)["carrierType"])
    }

    @Test fun theMainScreenComingBackPreloadsTheRewardAdForItselfNotTheScreenClosedMeanwhile() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.pause()
        // Another screen is fully started and destroyed while main is paused. That screen must not
        // be the one the preload keeps.
        Robolectric.buildActivity(WebActivity::class.java).setup().pause().stop().destroy()
        main.resume()
        // activityRef is not public, so reflection reads it to compare against the resumed main
        // activity.
        val activity = PreloadRewardVideo::class.java.getDeclaredField("activityRef").apply { isAccessible = true }
        assertSame(main.get(), (activity.get(PreloadRewardVideo.getInstance()) as WeakReference<*>).get())
        // the preload finishes here, so the shared reward-ad state is not left loading for a later test
        shadowOf(getMainLooper()).idle()
    }

    @Test fun theMyTabShowsAFeedAdAndHomeItsInterstitial() {
        backend.visitor()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The main screen's start report, type 3, is awaited before the tab changes.
        await { reported("3").isNotEmpty() }
        main.findViewById<View>(R.id.tab_rl_my).performClick()
        // The fragment's view exists only after the tab tap has been handled, so the test polls
        // for a MyFragment with a view before reading fl_ad.
        await { main.supportFragmentManager.fragments.any { it is MyFragment && it.view != null } }
        val my = main.supportFragmentManager.fragments.first { it is MyFragment }.requireView()
        await { my.findViewById<FrameLayout>(R.id.fl_ad).childCount == 1 }
        await { reported("1").isNotEmpty() }
        assertEquals("120", reported("1")[0].get("cpmFen").asString)
    }

    @Test fun thePlayerOffersVipWithAFeedAdAtALockAndShowsAnAdPageAfterIt() {
        backend.visitor()
        val tx = player(102).get()
        val pager = tx.findViewById<SuperShortVideoView>(R.id.super_short_video_view)
        // Drama 102 must build two episode rows, a lock row of type 2 and an ad page of type 3
        // before the pager is scrolled.
        await { pager.data.map { it.itemType } == listOf(1, 1, 2, 3) }
        pager.scrollToPosition(2)
        // Moving onto the lock row opens the VIP countdown dialog, whose fl_ad frame must receive
        // one feed ad.
        await { ShadowDialog.getLatestDialog() is VipCountDialog }
        val offer = ShadowDialog.getLatestDialog()
        await { offer.findViewById<FrameLayout>(R.id.fl_ad).childCount == 1 }
        offer.findViewById<View>(R.id.fm).performClick()
        // Tapping fm starts a screen carrying VEDIO_ID "102", the drama being watched.
        assertEquals("102", shadowOf(tx).nextStartedActivity.getStringExtra("VEDIO_ID"))

        pager.scrollToPosition(3)
        // The ad page at position 3 is a FrameLayout holding the ad view as its only child, and a
        // feed report of type 1 follows.
        await { (pager.row(3) as? FrameLayout)?.childCount == 1 }
        await { reported("1").isNotEmpty() }
    }

    @Test fun theRecommendedDramasLockedRowShowsAFeedAd() {
        backend.visitor()
        val intent = Intent(RuntimeEnvironment.getApplication(), NewTxVideoActivity::class.java)
            .putExtra("VEDIO_BEAN", Gson().toJson(drama(102)))
        val pager = Robolectric.buildActivity(NewTxVideoActivity::class.java, intent).setup().get()
            .findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view)
        // Four rows are expected. Row 2 is the locked row, and its ad_frame_layout receives the
        // feed ad, whose title text is then checked.
        await { pager.data.size == 4 }
        pager.scrollToPosition(2)
        await { pager.row(2)?.findViewById<FrameLayout>(R.id.ad_frame_layout)?.childCount == 1 }
        val ad = pager.row(2)!!.findViewById<FrameLayout>(R.id.ad_frame_layout).getChildAt(0) as FrameLayout
        assertEquals("广告", ad.getChildAt(0).findViewById<TextView>(R.id.tv_listitem_ad_title).text)
    }

    /** The managers' load times follow Robolectric's clock, as the timeout check in utils does. */
    @Config(instrumentedPackages = ["com.ralvemex.shortplayu.utils", "com.ralvemex.shortplayu.ad.express"])
    @Test fun aFeedAdReachesTheListenerThatWaitedForItAndIsNotHandedOutPastFiftyMinutes() {
        Robolectric.buildActivity(Activity::class.java).setup()
        val results = mutableListOf<Any>()
        val listener = object : ExpressAdListener {
            override fun loadSuccess(layout: FrameLayout?) { results.add(layout!!) }
            override fun renderSuccess(layout: FrameLayout?): Boolean { results.add(layout!!); return false }
            override fun loadFail() { results.add("fail") }
        }
        ExpressManager.instance.preload()
        // The listener waiting for the ad must receive exactly one call: a layout with one child,
        // from either loadSuccess or renderSuccess.
        ExpressManager.instance.showAd(listener)
        shadowOf(getMainLooper()).idle()
        assertEquals(1, (results.singleOrNull() as? FrameLayout)?.childCount)

        ExpressManager.instance.preload()
        MyExpressManager.getInstance().preload()
        shadowOf(getMainLooper()).idle()
        // Both managers load, then 51 minutes pass, which puts the cached ads past fifty minutes.
        // Each show must then hand out nothing and call loadFail once.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(51))
        ExpressManager.instance.showAd(listener)
        MyExpressManager.getInstance().onLoadResult(listener)
        assertEquals(listOf("fail", "fail"), results.drop(1))
    }

    @Test fun leavingTheVipScreenUnboughtAtALockBringsBackTheAdUnlock() {
        backend.visitor()
        val screen = player(102)
        val tx = screen.get()
        // A reward ad is preloaded for the player. The wait also needs detailAdReady, because the
        // ad-unlock offer relies on it.
        AdManager.instance.preloadRewardAd(tx, true)
        val pager = tx.findViewById<SuperShortVideoView>(R.id.super_short_video_view)
        await { pager.data.size == 4 && AppState.detailAdReady }
        pager.scrollToPosition(2)
        await { pager.row(2)?.findViewById<View>(R.id.vip) != null }
        pager.row(2)!!.findViewById<View>(R.id.vip).performClick()
        val vip = Robolectric.buildActivity(VipActivity::class.java, shadowOf(tx).nextStartedActivity).setup()
        // Back closes the VIP screen without a purchase, the case that should bring the ad unlock
        // back.
        vip.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(vip.get().isFinishing)
        vip.pause().stop().destroy()

        // Pausing and resuming the player brings the offer back, and 300 ms lets the dialog show.
        screen.pause().resume()
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        val offer = ShadowDialog.getLatestDialog() as DetailAdDialog
        // The dialog's next button plays the reward ad, which must end in an unlockByAd request
        // for drama 102.
        offer.findViewById<View>(R.id.iv_detail_ad_next).performClick()
        await { backend.server.lastParams("api/vedioV1/unlockByAd")?.get("vedioId")?.asInt == 102 }
    }
}
