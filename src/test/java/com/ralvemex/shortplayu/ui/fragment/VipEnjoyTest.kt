/*
 * Robolectric test of the VIP catalogue tab with the catalogue enabled in AppState. It checks that
 * the list first requests page 1 of vedio4List. Scrolling to the end must request page 2, and the
 * item count after that reply must equal the first page's count. Tapping a row must start
 * TxVideoActivity with the drama passed as JSON.
 */
package com.ralvemex.shortplayu.ui.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ui.adapter.VipEnjoyAdapter
import com.ralvemex.shortplayu.ui.activitys.MainActivity
import com.ralvemex.shortplayu.video.tx.TxVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.StandInBackend
import state.AppState

/** The VIP catalogue tab: its pages and opening a drama. */
@RunWith(RobolectricTestRunner::class)
class VipEnjoyTest {
    @get:Rule val backend = StandInBackend()

    @Test fun theCataloguePagesAndATapOpensTheDrama() {
        // Set before MainActivity is built, so the catalogue tab is there to tap.
        AppState.enjoyEnabled = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_rl_enjoy).performClick()
        ShadowLooper.idleMainLooper()
        val list = main.findViewById<RecyclerView>(R.id.rv_enjoy)
        // Counts 0 while the adapter is not yet set.
        val dramas = { (list.adapter as VipEnjoyAdapter?)?.data?.size ?: 0 }
        StandInBackend.await { dramas() > 0 }
        val firstPage = dramas()
        assertEquals(1, backend.server.lastParams("api/vedioV1/vedio4List").get("page").asInt)

        // Scrolls far past the loaded rows, so the list reaches its end and asks for more.
        list.scrollBy(0, 10_000)
        StandInBackend.await { backend.server.lastParams("api/vedioV1/vedio4List").get("page").asInt == 2 }
        ShadowLooper.idleMainLooper()
        // The size after page 2 must still equal the first page's count.
        assertEquals(firstPage, dramas())

        ShadowLooper.idleMainLooper()
        list.getChildAt(0).findViewById<View>(R.id.item).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(TxVideoActivity::class.java.name, opened.component!!.className)
        // The drama travels as a JSON string in VEDIO_BEAN, so the test checks that it carries a
        // vedioId key.
        assertTrue(opened.getStringExtra("VEDIO_BEAN")!!.contains("\"vedioId\""))
    }
}
