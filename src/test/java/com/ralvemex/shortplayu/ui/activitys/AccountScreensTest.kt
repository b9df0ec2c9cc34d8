/*
 * Drives the feedback and watch-record screens under Robolectric against the StandInBackend rule,
 * which records the parameters of each request it receives. Each test first calls visitor() on the
 * rule and then builds the activity. It acts on the activity's views and polls with
 * StandInBackend.await until the expected toast or list state appears, and only then checks what
 * the backend recorded.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.StandInBackend
import java.util.concurrent.TimeUnit

/** Feedback and the watch record against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    @get:Rule val backend = StandInBackend()

    /**
     * Text of the latest toast, or null when no toast was shown or its view is not a TextView, so
     * await conditions can compare it without throwing.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    @Test fun feedbackUnderFiveCharactersIsRefusedAndAValidOneReachesTheBackend() {
        backend.visitor()
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val box = feedback.findViewById<EditText>(R.id.etFeedbackContent)
        box.setText("太卡了")
        feedback.findViewById<View>(R.id.btn_feedback_next).performClick()
        // Three characters are below the five-character minimum, so the refusal toast appears and
        // no feedback request is recorded.
        StandInBackend.await { toast() == "字数太少" }
        assertNull(backend.server.lastParams("api/vedioV1/feedback"))

        // Advances the main looper one second so pending and delayed main-thread work runs before
        // the second attempt.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        feedback.findViewById<View>(R.id.btn_opinion_type_2).performClick()
        box.setText("播放时偶尔会卡顿")
        feedback.findViewById<View>(R.id.btn_feedback_next).performClick()
        StandInBackend.await { toast() == "提交成功" }
        val sent = backend.server.lastParams("api/vedioV1/feedback")
        assertEquals("播放时偶尔会卡顿", sent.get("content").asString)
        // The type sent follows from tapping btn_opinion_type_2, and the emptied box shows the
        // input is cleared once the submission succeeds.
        assertEquals("体验", sent.get("type").asString)
        assertEquals("", box.text.toString())
    }

    @Test fun watchRecordListsTheDramasWatched() {
        backend.visitor()
        val api = MintsApplication.getInstance().apiService
        // Requesting 201 and then 101 before the screen opens gives the record exactly two
        // entries, in that order.
        for (id in listOf(201, 101)) api.getIndexList(hashMapOf<String, Any>("vedioId" to id)).toBlocking().first()
        val record = Robolectric.buildActivity(WatchRecordActivity::class.java).setup().get()
        val list = record.findViewById<RecyclerView>(R.id.rv_watch_record)
        StandInBackend.await { (list.adapter?.itemCount ?: 0) == 2 }
        // Idling lets the RecyclerView lay out and bind its rows so getChildAt finds them.
        ShadowLooper.idleMainLooper()
        val titles = (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.title_tv).text.toString() }
        // Expected titles come from the same API in the order 101, 201, so the screen must list
        // the most recently requested drama first.
        val newestFirst = listOf(101, 201).map { id -> api.getIndexList(hashMapOf<String, Any>("vedioId" to id)).toBlocking().first().data.vedioMsg.title }
        assertEquals(newestFirst, titles)
    }
}
