/*
 * Walks the launch path from SplashActivity through GuideActivity to MainActivity on a fixed
 * 360×720 dp xhdpi screen with native graphics, so the decor view can be drawn into a real bitmap.
 * Each step takes the activity the previous one started, checks its class and builds it from that
 * intent. The test then waits until the home picture list has items and writes the screen as a
 * PNG.
 */
package com.ralvemex.shortplayu

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ralvemex.shortplayu.ui.activitys.GuideActivity
import com.ralvemex.shortplayu.ui.activitys.MainActivity
import com.ralvemex.shortplayu.ui.activitys.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.StandInBackend
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command: from the launcher through consent and guide to the home tab, filled from the
 * backend stand-in, saved as a PNG (system property shortplayu.screenshot, default target/start-screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartScreenTest {
    @get:Rule val backend = StandInBackend()

    private fun <T : Activity> started(from: Activity, cls: Class<T>): T {
        // Robolectric removes each started intent from its queue as it is read, so every call sees
        // the next launch after the one read before.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * A missing RecyclerView or adapter counts as empty rather than failing, so the wait keeps
     * polling while the tab is still being built.
     */
    private fun filled(main: Activity, id: Int) = (main.findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0) > 0

    @Test fun launcherWalksToTheFilledHomeTab() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The consent dialog appears only after the splash has set up, so the test polls for it
        // before tapping its next button.
        StandInBackend.await { ShadowDialog.getLatestDialog() != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialogper_next).performClick()
        val guide = started(splash, GuideActivity::class.java)
        // The guide is left only after three taps on its start button.
        repeat(3) { guide.findViewById<View>(R.id.btn_guide_start).performClick() }
        val main = started(guide, MainActivity::class.java)
        StandInBackend.await {
            // The main looper runs in 50 ms steps inside the poll, so posted UI work runs as
            // backend replies arrive.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            filled(main, R.id.rv_pic_list)
        }
        // One more second lets work posted after the list filled run before the view is drawn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val root = main.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        val file = File(System.getProperty("shortplayu.screenshot", "target/start-screen.png"))
        // The parent folders are created so that the default target path works when that folder
        // does not exist yet.
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 0)
    }
}
