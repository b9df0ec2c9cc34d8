/*
 * Robolectric tests of the episode players and the feed player, run as a visitor against
 * StandInBackend. player and recommended open a drama the way the app does: from its type's list
 * or from the recommend introduction. Each returns the setup controller so that tests can also
 * drive the lifecycle. The page and playing helpers reach through the pager's ViewPager2 into its
 * RecyclerView, because what a test checks is the path the current page's player is playing. The
 * tests cover episode advance, unlocking by reward ad or VIP, the chooser dialog, lists being
 * replaced, and replies or dialogs that arrive after a screen has gone. AppState flags and
 * RxJavaHooks are global, so tests that change them restore them in finally.
 */
package com.ralvemex.shortplayu.video.tx

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.bootstrap.UserManager
import app.bootstrap.VideoNavigator
import app.presenter.VideoDetailPresenter
import app.view.IndexView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.ui.activitys.RecommendActivity
import com.ralvemex.shortplayu.ui.activitys.VipActivity
import com.ralvemex.shortplayu.ui.widgets.DetailAdDialog
import com.ralvemex.shortplayu.ui.widgets.DialogListener
import com.ralvemex.shortplayu.ui.widgets.VideoEpisodeDialog
import com.ralvemex.shortplayu.video.tx.newrecommend.NewSuperShortVideoView
import com.ralvemex.shortplayu.video.tx.newrecommend.NewTxVideoActivity
import com.tencent.rtmp.TXVodPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import server.StandInBackend
import server.StandInBackend.RecordingView
import server.StandInBackend.await
import state.AppState
import java.time.Duration

/** The episode players (TxVideoActivity, NewTxVideoActivity) and the feed's player (TxVideoFragment) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    @get:Rule val backend = StandInBackend()

    @Before fun signIn() {
        backend.visitor()
    }

    /** Opens a drama from its type's list, as the home tab does. */
    private fun player(id: Int): ActivityController<TxVideoActivity> {
        // The type is the drama id divided by 100, so drama 101 is looked up in type 1. Only page
        // 1, at most 12 items, is searched, and first throws if the id is not there.
        val list = MintsApplication.getInstance().apiService
            .getBannerList(hashMapOf<String, Any>("typeId" to id / 100, "page" to 1, "size" to 12)).toBlocking().first().data.list
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoNavigator.openVedioPage(host, list.first { it.vedioId == id })
        // The controller is returned after setup, so callers can still finish, pause or destroy
        // the activity.
        return Robolectric.buildActivity(TxVideoActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private fun open(id: Int): TxVideoActivity = player(id).get()

    /** Opens the recommended drama from its introduction, as the recommend pop-up does. */
    private fun recommended(): ActivityController<NewTxVideoActivity> {
        // The recommended drama is passed to the introduction as the data's string form, in the
        // RECOMMEND_BEAN extra.
        val recommended = MintsApplication.getInstance().apiService.showVedio.toBlocking().first().data.toString()
        val intro = Robolectric.buildActivity(RecommendActivity::class.java, Intent().putExtra("RECOMMEND_BEAN", recommended)).setup().get()
        // The next button on the introduction starts NewTxVideoActivity, which is then built from
        // that intent.
        intro.findViewById<View>(R.id.btn_recommend_next).performClick()
        return Robolectric.buildActivity(NewTxVideoActivity::class.java, shadowOf(intro).nextStartedActivity).setup()
    }

    private fun pager(tx: TxVideoActivity) = tx.findViewById<SuperShortVideoView>(R.id.super_short_video_view)

    /**
     * Null while the holder for that position has not been laid out. The position defaults to the
     * pager's current one.
     */
    private fun ShortVideoPagerView<*, *>.page(position: Int = currentPosition): View? =
        ((getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)?.itemView

    /**
     * Null until the current page exists and has a player, which lets await poll it.
     */
    private fun ShortVideoPagerView<*, *>.playing(): String? =
        page()?.findViewById<TXVideoBaseView>(R.id.tx_video_base_view)?.player?.getPlayingPath()

    @Test fun playsEpisodeOneThenMovesOnToTwo() {
        val pager = pager(open(101))
        await { pager.playing()?.endsWith("/101/1.mp4") == true }
        assertEquals("第1集", pager.page()!!.findViewById<TextView>(R.id.info_tv).text)

        // One clip length on the main clock ends episode 1, so the player moves on to episode 2 by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TXVodPlayer.CLIP_MS))
        await { pager.playing()?.endsWith("/101/2.mp4") == true }
        assertEquals("第2集", pager.page()!!.findViewById<TextView>(R.id.info_tv).text)
        // Moving on must report the episode now being watched, which is 2.
        await { backend.server.lastParams("api/vedioV1/reportIndex")?.get("seeIndex")?.asInt == 2 }
    }

    @Test fun lockedEpisodeUnlocksByRewardAd() {
        val pager = pager(open(102))
        // Rows with itemType 3 are left out of every count here. Drama 102 has three other rows,
        // and the third one is locked.
        await { pager.data.count { it.itemType != 3 } == 3 }
        pager.scrollToPosition(2)
        await { pager.page(2)?.findViewById<View>(R.id.unlock) != null }
        assertEquals("查看激励视频", pager.page(2)!!.findViewById<TextView>(R.id.unlock).text)

        pager.page(2)!!.findViewById<View>(R.id.unlock).performClick()
        await { pager.playing()?.endsWith("/102/3.mp4") == true }
        // Unlocking adds a row: the non-3 types go from three rows to 1, 1, 1, 2, and episode 3
        // plays.
        assertEquals(listOf(1, 1, 1, 2), pager.data.map { it.itemType }.filter { it != 3 })
        // The reward-ad unlock is reported with the drama's id.
        assertEquals(102, backend.server.lastParams("api/vedioV1/unlockByAd").get("vedioId").asInt)
    }

    @Test fun lockedEpisodeOffersVip() {
        val tx = open(102)
        val pager = pager(tx)
        await { pager.data.count { it.itemType != 3 } == 3 }
        pager.scrollToPosition(2)
        await { pager.page(2)?.findViewById<View>(R.id.vip) != null }
        pager.page(2)!!.findViewById<View>(R.id.vip).performClick()
        val vip = shadowOf(tx).nextStartedActivity
        assertEquals(VipActivity::class.java.name, vip.component!!.className)
        // The VIP screen gets the drama id as a string extra.
        assertEquals("102", vip.getStringExtra("VEDIO_ID"))
    }

    @Test fun episodePickedInTheChooserPlays() {
        val tx = open(101)
        val pager = pager(tx)
        await { pager.playing() != null }
        // The bottom bar opens the episode chooser dialog.
        tx.findViewById<View>(R.id.fm_bottom).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The chooser is a ViewPager2 of pages, and each page holds its own item_rv grid, so cell
        // 1 of page 0 is episode 2.
        val pages = (dialog.findViewById<ViewPager2>(R.id.vp2_episode).getChildAt(0) as RecyclerView)
        var cell: View? = null
        await {
            cell = pages.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<RecyclerView>(R.id.item_rv)
                ?.findViewHolderForAdapterPosition(1)?.itemView?.findViewById(R.id.item_tv)
            cell != null
        }
        assertEquals("2", (cell as TextView).text)

        cell!!.performClick()
        await { pager.playing()?.endsWith("/101/2.mp4") == true }
        // Picking an episode also closes the chooser.
        assertFalse(dialog.isShowing)
    }

    @Test fun recommendedDramaPlaysItsFreeEpisodesAndUnlocksTheNextByRewardAd() {
        val tx = recommended().get()
        val pager = tx.findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view)
        await { pager.playing()?.endsWith("/201/1.mp4") == true }
        // Drama 201 starts with 5 free episodes, then 1 unlocked by ad, then 1 paid.
        assertEquals(listOf("free", "free", "free", "free", "free", "ad", "pay"), pager.data.map { it.type })

        pager.scrollToPosition(5)
        await { pager.page(5)?.findViewById<View>(R.id.unlock)?.isShown == true }
        pager.page(5)!!.findViewById<View>(R.id.unlock).performClick()
        await { pager.playing()?.endsWith("/201/6.mp4") == true }
        // Unlocking the ad row at position 5 plays episode 6. The list then holds 8 free rows
        // while still holding 1 ad row.
        assertEquals(listOf(8, 1), listOf(pager.data.count { it.type == "free" }, pager.data.count { it.type == "ad" }))
    }

    @Test fun chooserHasOneTabPerThirtyEpisodes() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // 900 episodes at 30 per tab gives 30 tabs. unlockIndex is there only to build the bean.
        val bean = Gson().fromJson("""{"vedioTotal":900,"unlockIndex":3}""", VedioBean::class.java)
        val dialog = VideoEpisodeDialog(host, bean, object : DialogListener() {})
        assertEquals(30, dialog.findViewById<TabLayout>(R.id.tab_episode).tabCount)
    }

    @Test fun aDramaThatFailsToLoadIsNotReportedAsUnlocked() {
        // RecordingView records each call made on an IndexView, and await returns a call's
        // arguments once that call has been made.
        val v = RecordingView(IndexView::class.java)
        VideoDetailPresenter().apply { attachView(v.view) }.fetchThirdVideo("999")
        assertEquals("短剧不存在", v.await("showError")[0])
        // A failed load must report onUnlockFailed and never onUnlockSuccess.
        assertTrue(v.calls().contains("onUnlockFailed"))
        assertFalse(v.calls().contains("onUnlockSuccess"))
    }

    @Test fun aShorterListReplacesThePlayingOneInBothPlayers() {
        val pager = pager(open(101))
        await { pager.playing()?.endsWith("/101/1.mp4") == true }
        pager.scrollToPosition(2)
        await { pager.playing()?.endsWith("/101/3.mp4") == true }
        // Replaces the data with its first row alone while position 2 is playing, so the player
        // must fall back to episode 1.
        pager.setVideoData(null, pager.data.take(1), 0)
        await { pager.playing()?.endsWith("/101/1.mp4") == true }

        val recommendedPager = recommended().get().findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view)
        await { recommendedPager.data.size == 7 }
        recommendedPager.scrollToPosition(4)
        await { recommendedPager.playing()?.endsWith("/201/5.mp4") == true }
        // The same check is repeated on the recommended player, this time from position 4.
        recommendedPager.setVideoData(null, recommendedPager.data.take(1), 0)
        await { recommendedPager.playing()?.endsWith("/201/1.mp4") == true }
    }

    @Test fun detailAdDueAfterResumeIsDroppedWhenThePlayerClosesFirst() {
        AppState.detailAdReady = true
        // Both flags are global, so they are cleared in finally, and a detail ad is never left due
        // for a later test.
        AppState.pendingDetailAd = true
        try {
            val tx = player(101)
            tx.get().finish()
            // Each player is finished and destroyed before the main looper runs, so any detail ad
            // it posted on resume finds it gone.
            tx.pause().stop().destroy()
            val recommendedTx = recommended()
            recommendedTx.get().finish()
            recommendedTx.pause().stop().destroy()
            // 300 ms on the main clock lets delayed work posted during resume run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            assertFalse(ShadowDialog.getLatestDialog() is DetailAdDialog)
            // Because no dialog was shown, the ad must stay pending.
            assertTrue(AppState.pendingDetailAd)
        } finally {
            AppState.detailAdReady = false
            AppState.pendingDetailAd = false
        }
    }

    /** A stored VIP state that ran out meanwhile: the backend locks episodes again, and the offer must still open. */
    @Test fun lapsedVipReachesTheVipOfferFromLockedRows() {
        // VIP is stored as true locally, while the backend still locks the episodes.
        UserManager.getInstance().setVip(true)
        val tx = open(102)
        val pager = pager(tx)
        await { pager.data.count { it.itemType != 3 } == 3 }
        pager.scrollToPosition(2)
        await { pager.page(2)?.findViewById<View>(R.id.vip)?.isShown == true }
        pager.page(2)!!.findViewById<View>(R.id.vip).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(tx).nextStartedActivity?.component?.className)

        val recommendedTx = recommended().get()
        val recommendedPager = recommendedTx.findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view)
        await { recommendedPager.data.size == 7 }
        // Position 6 is the recommended drama's paid row, the last of its 7 rows.
        recommendedPager.scrollToPosition(6)
        await { recommendedPager.page(6)?.findViewById<View>(R.id.vip)?.isShown == true }
        recommendedPager.page(6)!!.findViewById<View>(R.id.vip).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(recommendedTx).nextStartedActivity?.component?.className)
    }

    /** The feed's reply that comes after its view is gone (a fragment replaced onto the back stack) is dropped. */
    @Test fun feedReplyAfterItsViewIsGoneShowsNoError() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragments = host.supportFragmentManager
        // The request runs on the spot, so its reply waits on the main looper.
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        try {
            fragments.beginTransaction().add(android.R.id.content, TxVideoFragment.newInstance()).commitNow()
            // Replacing the feed and adding it to the back stack destroys the feed's view while
            // the fragment itself is kept.
            fragments.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
            fragments.executePendingTransactions()
            // The reply is delivered here, while the feed has no view.
            shadowOf(Looper.getMainLooper()).idle()
            // Popping the back stack makes a new feed view, which then loads its own data.
            fragments.popBackStackImmediate()
        } finally {
            // A null hook puts the default io scheduler back for the other tests.
            RxJavaHooks.setOnIOScheduler(null)
        }
        await { host.findViewById<TxRecommendVideoView>(R.id.recommend_view)?.data?.isNotEmpty() == true }
        // The reply that came while the view was gone must not show an error toast.
        assertNull(ShadowToast.getLatestToast())
    }
}
