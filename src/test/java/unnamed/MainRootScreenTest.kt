/*
 * Drives the Compose screen inside MainActivity through its semantics tree, with consent granted
 * and the paid flag cleared before each launch. nodes() finds the Compose root in the view tree
 * and returns the merged nodes, and click() runs a node's OnClick action and then advances the
 * main looper. Results are read back from the persisted config, shown text, toasts, the clipboard
 * and the next started activity.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import com.norbelia.light.screen.activity.MainActivity
import com.norbelia.light.screen.grantConsent
import com.norbelia.light.screen.model.LightScreenConfig
import com.norbelia.light.screen.setPaid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainRootScreenTest {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun launch() {
        grantConsent(context)
        setPaid(false)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    /**
     * Advances the main looper's clock by ms and runs any work due by then, including delayed
     * posts.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun config() = PostureReportStore(context).loadConfig()

    private fun nodes(): List<SemanticsNode> {
        // Searches the decor view depth-first for the first ViewRootForTest; the !! fails the test
        // if none exists.
        fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // With merging, a clickable row takes its text from its children, so a button can be found
        // by its label.
        return find(controller.get().window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    private fun shown(text: String) = nodes().any { n -> n.texts().any { it.contains(text) } }
    /**
     * Matches the exact label on a node that has OnClick; first() throws if no node does.
     */
    private fun node(text: String) = nodes().first { text in it.texts() && SemanticsActions.OnClick in it.config }
    private fun click(text: String) {
        // Invokes the action directly, without touch input, so a node can still be found and
        // invoked while it is marked Disabled.
        node(text).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun switchesAndChoicesAreSaved() {
        // linkedMapOf keeps insertion order, so the switches are toggled in the listed order.
        val switches = linkedMapOf<String, (LightScreenConfig) -> Boolean>(
            "Raise to wake" to { it.raiseToWakeEnabled },
            "Flip to wake" to { it.flipGestureEnabled },
            "Pocket protection" to { it.pocketProtectionEnabled },
            "Landscape lock" to { it.landscapeLockEnabled },
            "Glow effect" to { it.glowEffectEnabled },
            "Vibration feedback" to { it.vibrateFeedbackEnabled },
            "No wakes during night hours" to { it.scheduleEnabled },
        )
        for ((label, read) in switches) {
            val before = read(config())
            click(label)
            assertEquals(label, !before, read(config()))
            val toggle = if (before) ToggleableState.Off else ToggleableState.On
            assertEquals(label, toggle, node(label).config[SemanticsProperties.ToggleableState])
        }
        click("Digital clock")
        click("30 s")
        click("+") // start hour 23 -> 0
        val saved = config()
        assertEquals(1, saved.clockStyleId)
        assertEquals(30, saved.keepScreenOnSec)
        assertEquals(0, saved.scheduleStartHour)
        assertTrue(shown("From 00:00"))
        // Either toast is accepted, so the result does not depend on which sensors the test
        // environment provides.
        click("Run wake service")
        val toast = ShadowToast.getTextOfLatestToast()
        assertTrue(toast, toast == "Wake service started" || toast == "Motion sensor unavailable")
    }

    @Test
    fun proThemesAndLevelsAreLockedUntilVip() {
        // Aurora Mint is previewed, not applied: the saved index stays at 1 and the preview
        // overlay opens.
        click("Aurora Mint")
        assertEquals(1, config().glowThemeIndex)
        assertTrue(shown("Tap anywhere to close"))
        click("Tap anywhere to close")
        assertFalse(shown("Tap anywhere to close"))

        click("Cyber Blue")
        assertEquals(1, config().glowThemeIndex)
        val apply = node("Pro needed to apply")
        assertTrue(SemanticsProperties.Disabled in apply.config)
        click("Tap anywhere to close")

        assertTrue(SemanticsProperties.Disabled in node("Gentle (Pro)").config)
        // Invoking the disabled Gentle (Pro) node leaves the level at 1, while the free Ultra sets
        // it to 0.
        click("Gentle (Pro)")
        assertEquals(1, config().sensitivityLevel)
        click("Ultra")
        assertEquals(0, config().sensitivityLevel)

        setPaid(true)
        controller.pause().stop().start().resume() // ON_START -> restoreService re-reads VIP
        idle()
        assertTrue(shown("VIP (permanent)"))
        click("Gentle (Pro)")
        assertEquals(3, config().sensitivityLevel)
        click("Cyber Blue")
        assertEquals(3, config().glowThemeIndex)
        // Cleared here as well as in launch(), so the flag does not outlast the test.
        setPaid(false)
    }

    @Test
    fun simulatedWakeShowsOverlayThatCloses() {
        click("Simulate wake")
        assertEquals(1, config().wakeTriggerCount)
        assertTrue(shown("Wakes so far: 1"))
        assertTrue(shown("Triggered by: simulate"))
        click("Tap anywhere to close")
        assertFalse(shown("Triggered by"))
    }

    @Test
    fun reportIsGeneratedListedAndCopied() {
        assertTrue(shown("No report yet"))
        click("Generate report")
        var tries = 0
        // Polls up to 100 times, sleeping 50 ms and idling 100 ms each round, until the report
        // replaces the placeholder. The assertion after the loop fails if it times out.
        while (shown("No report yet") && tries++ < 100) {
            Thread.sleep(50)
            idle()
        }
        assertFalse(shown("No report yet"))
        assertTrue(nodes().any { n -> n.texts().any { it.endsWith(".json") } })
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Calibration report saved"))
        click("Copy JSON")
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertTrue(clip.getItemAt(0).text.contains("report_id"))
        click("Copy path")
        assertEquals("Report path copied", ShadowToast.getTextOfLatestToast())
        click("Share")
        // Sharing starts a chooser activity, which is read from the activity's shadow.
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started?.action)
    }
}
