/*
 * Checks EdgeAutoScroller on a real ScrollView. A touch held five pixels above the bottom edge
 * must scroll the view across paused-choreographer frames, and after release the offset must
 * settle and stay put. The anonymous subclass routes the scroller's movement and edge checks to
 * the view.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EdgeAutoScrollerTest {
    @Test
    fun scrollsWhileHeldNearBottomAndStopsAfterRelease() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val scroll = ScrollView(activity)
        // The 10000-pixel child gives the view room to scroll down.
        scroll.addView(View(activity).apply { minimumHeight = 10000 })
        activity.setContentView(scroll)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        // Paused, the choreographer runs a frame only when the clock passes the next vsync.
        ShadowChoreographer.setPaused(true)
        // Each call advances the clock by 15 ms, so 40 calls cover 600 ms of frames.
        fun frames(count: Int) = repeat(count) { looper.idleFor(Duration.ofMillis(15)) }
        val scroller = object : EdgeAutoScroller(scroll) {
            // scrollBy makes each value the scroller passes a step relative to the current offset.
            override fun scrollTo(dx: Int, dy: Int) = scroll.scrollBy(dx, dy)
            override fun canScrollVertical(direction: Int) = scroll.canScrollVertically(direction)
            override fun canScrollHorizontal(direction: Int) = scroll.canScrollHorizontally(direction)
        }
        scroller.setEnabled(true).setActivationDelay(0)
        scroll.setOnTouchListener(scroller)
        fun touch(action: Int) {
            val event = MotionEvent.obtain(0L, 0L, action, scroll.width / 2f, scroll.height - 5f, 0)
            scroll.dispatchTouchEvent(event)
            event.recycle()
        }
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_MOVE)
        frames(40)
        assertTrue(scroll.scrollY > 0)
        touch(MotionEvent.ACTION_UP)
        // The first 40 frames after release let any remaining motion finish; only the next 40 must
        // leave the offset unchanged.
        frames(40)
        val stopped = scroll.scrollY
        frames(40)
        assertEquals(stopped, scroll.scrollY)
    }
}
