/*
 * Robolectric tests for the recommend tab, covering the followed list and the recommend feed, run
 * as a visitor against StandInBackend. A drama is collected in the player or in the feed. It must
 * then appear in the backend's collect list and in the followed list, where it can be deleted in
 * edit mode. A third test lets a feed preview run its clip length and checks that the episode
 * player opens at the next episode. The collect list is always read straight from the backend with
 * a blocking call, so it is checked independently of what the views show.
 */
package com.ralvemex.shortplayu.ui.fragment

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.bootstrap.VideoNavigator
import com.google.android.material.tabs.TabLayout
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ui.activitys.MainActivity
import com.ralvemex.shortplayu.video.tx.SuperShortVideoView
import com.ralvemex.shortplayu.video.tx.TXVideoBaseView
import com.ralvemex.shortplayu.video.tx.TxRecommendVideoView
import com.ralvemex.shortplayu.video.tx.TxVideoActivity
import com.tencent.rtmp.TXVodPlayer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInBackend
import server.StandInBackend.await
import java.time.Duration

/** The recommend tab: the followed list (FollowVideoFragment) and the recommend feed (TxVideoFragment). */
@RunWith(RobolectricTestRunner::class)
class RecommendTabTest {

    @get:Rule val backend = StandInBackend()

    /**
     * Looked up on each use, so calls go through the application's current api service.
     */
    private val api get() = MintsApplication.getInstance().apiService

    /**
     * Blocks until the first reply arrives and keeps only the drama ids, in the order the backend
     * returns them.
     */
    private fun collected() = api.collectList.toBlocking().first().data.list.map { it.vedioId }

    /**
     * Collecting needs a user, so each test starts signed in as a visitor.
     */
    @Before fun signIn() {
        backend.visitor()
    }

    /**
     * Each call builds a new MainActivity and returns once the recommend feed view is in its
     * hierarchy.
     */
    private fun recommendTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_rl_recommend).performClick()
        await { main.findViewById<View>(R.id.recommend_view) != null }
        return main
    }

    /** The item view at [position] of a pager's or list's RecyclerView, once laid out. */
    private fun RecyclerView.item(position: Int): View {
        var view: View? = null
        // The holder exists only after a layout pass, so await keeps retrying. The view is kept in
        // a var because the lambda has to return a Boolean.
        await { view = findViewHolderForAdapterPosition(position)?.itemView; view != null }
        return view!!
    }

    @Test fun dramaCollectedInThePlayerIsFollowedAndDeletedThere() {
        // Takes the first drama of page 1 of type 1, at most 12 items, just as the home tab lists
        // them.
        val drama = api.getBannerList(hashMapOf<String, Any>("typeId" to 1, "page" to 1, "size" to 12))
            .toBlocking().first().data.list.first()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoNavigator.openVedioPage(host, drama)
        // The player is built from the intent that openVedioPage started on the plain host
        // activity.
        val tx = Robolectric.buildActivity(TxVideoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Child 0 of SuperShortVideoView is its ViewPager2, and that pager's child 0 is the
        // RecyclerView that holds the episode pages.
        val player = (tx.findViewById<SuperShortVideoView>(R.id.super_short_video_view).getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView
        player.item(0).findViewById<View>(R.id.ll_collect).performClick()
        // Waits for the player's own bean to show the collect, then checks that the backend list
        // holds exactly that one drama.
        await { TxVideoActivity.getVideoBean(tx)?.collect == 1 }
        assertEquals(listOf(drama.vedioId), collected())

        val main = recommendTab()
        // Tab 0 of the recommend tabs is the followed list.
        main.findViewById<TabLayout>(R.id.tab_recommend).getTabAt(0)!!.select()
        val follow = main.findViewById<RecyclerView>(R.id.rv_follow)
        await { follow.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.title_tv)?.text == drama.title }
        // The edit icon shows while the followed list has rows.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iv_edit).visibility)

        // A long press puts the list into edit mode, which shows the bar with the delete action.
        follow.item(0).performLongClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_edit).visibility)
        main.findViewById<View>(R.id.tv_delete).performClick()
        // Deleting the only row leaves the list showing a view with id btn, and the test waits for
        // that view.
        await { follow.findViewById<View>(R.id.btn) != null }
        assertEquals(emptyList<Int>(), collected())
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_edit).visibility)
        // With nothing left to edit, both the edit bar and the edit icon are hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.iv_edit).visibility)
    }

    @Test fun dramaCollectedFromTheRecommendFeed() {
        val feed = recommendTab().findViewById<TxRecommendVideoView>(R.id.recommend_view)
        val page = (feed.getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView
        val first = page.item(0)
        // The feed's data holds the same bean the page is bound to, so its collect field can be
        // checked after the tap.
        val drama = feed.data[0].video!!
        assertEquals(drama.title, first.findViewById<TextView>(R.id.username_tv).text)

        first.findViewById<View>(R.id.ll_collect).performClick()
        await { collected() == listOf(drama.vedioId) }
        // The collect tap must also set collect to 1 on the feed's bean in place.
        assertEquals(1, drama.collect)
    }

    @Test fun feedPreviewEndOpensTheDramaAtItsNextEpisode() {
        val main = recommendTab()
        val feed = main.findViewById<TxRecommendVideoView>(R.id.recommend_view)
        val page = (feed.getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView
        // The clock is advanced only once the first page is really playing, because otherwise the
        // clip would not run out.
        await { page.item(0).findViewById<TXVideoBaseView>(R.id.tx_video_view).player?.isPlaying() == true }

        // Moving the main looper forward by one clip length, TXVodPlayer.CLIP_MS, ends the
        // preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TXVodPlayer.CLIP_MS))
        // the home tab's recommendation pop-up may have started first: take the player's intent
        val next = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className == TxVideoActivity::class.java.name }
        // The feed asks the player to go on past the preview through the VEDIO_NEXT extra.
        assertEquals(true, next.getBooleanExtra("VEDIO_NEXT", false))
        val tx = Robolectric.buildActivity(TxVideoActivity::class.java, next).setup().get()
        val player = (tx.findViewById<SuperShortVideoView>(R.id.super_short_video_view).getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView
        // The player must be at position 1 playing episode 2, so for drama 101 the path ends in
        // "/101/2.mp4".
        await { player.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TXVideoBaseView>(R.id.tx_video_base_view)?.player?.getPlayingPath()?.endsWith("/${feed.data[0].video!!.vedioId}/2.mp4") == true }
    }
}
