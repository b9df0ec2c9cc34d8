/*
 * Runs the home tab, MainFragment inside MainActivity, on a 360x800 dp screen against the
 * StandInBackend rule. It covers the type tabs, banner, ranking list, paged drama lists with
 * pull-to-load and refresh, the screens that taps open, the continue-watching card and a first
 * start with no visitor. home() builds MainActivity and keeps its controller so @After can pause,
 * stop and destroy it, then returns the MainFragment. firstList waits for the resumed
 * MovieFragment page and its first drama title. await polls for up to ten seconds while idling the
 * main looper, settle gives in-flight replies about 600 ms, and listPage reads which page the
 * backend last served.
 */
package com.ralvemex.shortplayu.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bootstrap.UserManager
import app.bootstrap.VideoNavigator
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.mvp.model.RecommendBean
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.ui.activitys.MainActivity
import com.ralvemex.shortplayu.ui.activitys.NineActivity
import com.ralvemex.shortplayu.ui.activitys.RecommendActivity
import com.ralvemex.shortplayu.ui.activitys.RecommendBannerActivity
import com.ralvemex.shortplayu.ui.adapter.ImageTitleAdapter
import com.ralvemex.shortplayu.video.tx.TxVideoActivity
import com.ralvemex.shortplayu.video.tx.newrecommend.NewTxVideoActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import server.StandInBackend
import state.AppState
import java.time.Duration

/** The home tab against the backend stand-in (a phone-sized screen, so the type pages get room). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class HomeTabTest {

    @get:Rule val backend = StandInBackend()

    private lateinit var main: MainActivity
    private var controller: ActivityController<MainActivity>? = null

    @After fun closeHome() {
        // Tears the activity down only when home() built a controller; tests that build other
        // activities leave it null.
        controller?.pause()?.stop()?.destroy()
    }

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun home(visitor: Boolean = true): MainFragment {
        if (visitor) backend.visitor()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller!!.get()
        return main.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment
    }

    /** The first type's page once its list shows. */
    private fun firstList(home: MainFragment): RecyclerView {
        await { home.childFragmentManager.fragments.any { it is MovieFragment && it.isResumed } }
        val page = home.childFragmentManager.fragments.first { it is MovieFragment && it.isResumed }
        val list = page.requireView().findViewById<RecyclerView>(R.id.rv_pic_list)
        // Waiting for the known first title ensures rows are bound, not just that the page is
        // resumed.
        await { title(list) == "逆风归来" }
        return list
    }

    private fun title(list: RecyclerView) =
        list.getChildAt(0)?.findViewById<View>(R.id.item1)?.findViewById<TextView>(R.id.tvVedioItemTitle)?.text.toString()

    private fun banner(home: MainFragment) = home.requireView().findViewById<Banner<*, *>>(R.id.banner)

    private fun drag(view: View, y: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            // Events are 10 ms apart at x 20 and y goes y, y+dy/2, y+dy, y+dy; for example, y 30
            // and dy -200 move through 30, -70, -170 and lift at -170.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 20f, y + dy * minOf(i, 2) / 2, 0))
        }
    }

    /** Lets replies already on their way arrive (the stand-in answers within milliseconds). */
    private fun settle() = repeat(6) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /**
     * Null until the backend has recorded a listByType request.
     */
    private fun listPage() = backend.server.lastParams("api/vedioV1/listByType")?.get("page")?.asInt

    private fun started(cls: Class<*>, from: Activity = main): Intent {
        var intent: Intent? = null
        await {
            // Intents for other classes are consumed while waiting.
            intent = shadowOf(from).nextStartedActivity
            intent?.component?.className == cls.name
        }
        return intent!!
    }

    /**
     * Player screens receive the drama as JSON in VEDIO_BEAN, and only its vedioId is compared.
     */
    private fun vedioId(intent: Intent) = Gson().fromJson(intent.getStringExtra("VEDIO_BEAN"), VedioBean::class.java).vedioId

    @Test fun homeShowsTypesBannerRankingAndTheFirstTypesDramas() {
        val home = home()
        val tabs = home.requireView().findViewById<TabLayout>(R.id.tablayout)
        // The backend supplies three types, a three-page banner and five ranking rows.
        await { tabs.tabCount == 3 }
        assertEquals("都市", tabs.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.item_tv).text)
        await { (banner(home).adapter as ImageTitleAdapter?)?.realCount == 3 }
        assertEquals("本周热播", (banner(home).adapter as ImageTitleAdapter).getData(0).title)
        val ranking = home.requireView().findViewById<RecyclerView>(R.id.rv_main_list)
        await { ranking.adapter!!.itemCount == 5 }
        assertEquals("逆风归来", title(firstList(home)))
        // a ranking row bound again, to a drama without tags, shows none
        fun tags() = ranking.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvTopItemText)?.text.toString()
        await { tags() == "宫廷 权谋 " }
        home.showRecommendBanners(Gson().fromJson("""{"list":[{"vedioId":102,"title":"长街灯火"}]}""", BannerList::class.java))
        // Waiting until row 0 exists and row 1 does not shows that the ranking was rebound to the
        // single drama passed in.
        await { ranking.findViewHolderForAdapterPosition(0) != null && ranking.findViewHolderForAdapterPosition(1) == null }
        assertEquals("", tags())
    }

    @Test fun pullingUpThroughTheHomeLoadsTheNextPageUntilTheLast() {
        val home = home()
        val list = firstList(home)
        val refresh = home.requireView().findViewById<View>(R.id.srlMainPage)
        // Window positions give the list's offset inside the refresh layout, and adding 10 px
        // starts the drag just inside the list.
        val (listAt, refreshAt) = IntArray(2).also { list.getLocationInWindow(it) } to IntArray(2).also { refresh.getLocationInWindow(it) }
        drag(refresh, listAt[1] - refreshAt[1] + 10f, -200f)
        await { listPage() == 2 }
        settle()
        // After page 2 has arrived, a second pull-up sends no page 3 request, so page 2 is the
        // last.
        drag(refresh, listAt[1] - refreshAt[1] + 10f, -200f)
        settle()
        assertEquals(2, listPage())
    }

    @Test fun pullingDownReloadsTheFirstPage() {
        val home = home()
        val list = firstList(home)
        // Pulling up on the list's parent first reaches page 2, so the later pull-down has
        // something to reset to page 1.
        drag(list.parent as View, 10f, -200f)
        await { listPage() == 2 }
        settle()
        val refresh = home.requireView().findViewById<View>(R.id.srlMainPage)
        val (listAt, refreshAt) = IntArray(2).also { list.getLocationInWindow(it) } to IntArray(2).also { refresh.getLocationInWindow(it) }
        drag(refresh, listAt[1] - refreshAt[1] + 10f, 200f)
        await { listPage() == 1 }
        // After the reload, scrolling to the top shows the first page's first drama again.
        list.scrollToPosition(0)
        await { title(list) == "逆风归来" }
    }

    @Test fun tappingADramaOrABannerOpensItsPlayer() {
        val home = home()
        val list = firstList(home)
        // Drains intents started during setup, such as the recommendation pop-up, so started()
        // sees the tap's intent.
        while (shadowOf(main).nextStartedActivity != null) Unit
        list.getChildAt(0).findViewById<View>(R.id.item1).performClick()
        assertEquals(101, vedioId(started(TxVideoActivity::class.java)))
        // ViewPager2's first child is its internal RecyclerView; jumping to item 1 without smooth
        // scrolling binds that page so it can be clicked.
        val pages = (banner(home).viewPager2.getChildAt(0) as RecyclerView)
        await { pages.childCount > 0 }
        banner(home).setCurrentItem(1, false)
        await { pages.findViewHolderForAdapterPosition(1) != null }
        pages.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(201, vedioId(started(TxVideoActivity::class.java)))
    }

    @Test fun theWheelBannerOpensTheWheelAsAfterAnAd() {
        val home = home()
        await { (banner(home).adapter as ImageTitleAdapter?)?.realCount == 3 }
        val pages = banner(home).viewPager2.getChildAt(0) as RecyclerView
        banner(home).setCurrentItem(2, false)
        await { pages.findViewHolderForAdapterPosition(2) != null }
        pages.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The third banner page opens NineActivity with AD_SHOW_KEY set to true.
        assertTrue(started(NineActivity::class.java).getBooleanExtra(NineActivity.AD_SHOW_KEY, false))
    }

    @Test fun theRecommendationPopUpShowsTheDramaAndItsButtonOpensIt() {
        home()
        val popUp = started(RecommendActivity::class.java)
        // The pop-up carries its drama as JSON in RECOMMEND_BEAN, and its button must open
        // NewTxVideoActivity for the same vedioId.
        val drama = Gson().fromJson(popUp.getStringExtra("RECOMMEND_BEAN"), RecommendBean::class.java).vedioMsg
        val activity = Robolectric.buildActivity(RecommendActivity::class.java, popUp).setup().get()
        assertEquals(drama.title, activity.findViewById<TextView>(R.id.tv_recommend_name).text)
        activity.findViewById<View>(R.id.btn_recommend_next).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewTxVideoActivity::class.java.name, next.component!!.className)
        assertEquals(drama.vedioId, vedioId(next))
    }

    @Test fun theGalleryOffersDramasLikeTheOneWatchedAndOpensTheChosenOne() {
        backend.visitor()
        // With 201 selected as the drama watched, the gallery titles and opens 202 and then
        // finishes itself.
        VideoNavigator.selectVedio(Gson().fromJson("{\"vedioId\":201}", VedioBean::class.java))
        val gallery = Robolectric.buildActivity(RecommendBannerActivity::class.java).setup().get()
        val title = gallery.findViewById<TextView>(R.id.tv_banner_title)
        await { title.text.isNotEmpty() }
        assertEquals("《剑影江南》", title.text)
        gallery.findViewById<View>(R.id.btn_recommend_next).performClick()
        assertEquals(202, vedioId(started(TxVideoActivity::class.java, gallery)))
        assertTrue(gallery.isFinishing)
    }

    @Test fun theContinueWatchingCardOpensTheLastDramaAndCanBeClosed() {
        backend.visitor()
        // seeIndex 3 gives the card's episode-3 text; the drama is selected before home() so the
        // card shows when the tab opens.
        val drama = Gson().fromJson("{\"vedioId\":102,\"title\":\"长街灯火\",\"seeIndex\":3}", VedioBean::class.java)
        VideoNavigator.selectVedio(drama)
        val home = home(visitor = false)
        await { home.requireView().findViewById<View>(R.id.ll_main_watching_root).visibility == View.VISIBLE }
        assertEquals("上次观看至第3集", home.requireView().findViewById<TextView>(R.id.tv_main_watching_text1).text)
        while (shadowOf(main).nextStartedActivity != null) Unit
        home.requireView().findViewById<View>(R.id.tv_main_watching_goto).performClick()
        assertEquals(102, vedioId(started(TxVideoActivity::class.java)))
        home.requireView().findViewById<View>(R.id.iv_main_watching_close).performClick()
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.ll_main_watching_root).visibility)
        // Closing the card hides it and clears the selected drama, so hasNormalVedio becomes
        // false.
        assertFalse(VideoNavigator.hasNormalVedio())
    }

    @Test fun aFirstStartSignsInAVisitorAndFillsTheTopListAndPopUpOnceHoweverLateItAnswers() {
        // The home screen is built and needRefresh awaited while this test holds backend.server's
        // monitor; replies are only checked after the monitor is released.
        val home = synchronized(backend.server) {
            home(visitor = false).also { await { AppState.needRefresh } }
        }
        await { (banner(home).adapter as ImageTitleAdapter?)?.realCount == 3 }
        // No visitor() call was made here, so a non-empty token shows that the home screen signed
        // in a visitor by itself.
        assertTrue(UserManager.getInstance().token.isNotEmpty())
        await { home.requireView().findViewById<RecyclerView>(R.id.rv_main_list).adapter!!.itemCount == 5 }
        started(RecommendActivity::class.java)
        // Draining every remaining started intent must find no second RecommendActivity, so the
        // pop-up opens only once.
        assertFalse(generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == RecommendActivity::class.java.name })
    }
}
