/*
 * The start command (README): starts the app under Robolectric as Android would. It launches the
 * manifest's launcher activity, agrees in the consent dialog, follows the started activity to
 * MainActivity, prints the texts its screen shows and saves a screenshot as target/main-screen.png.
 */
package com.norbelia.light.screen

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * A Robolectric test that runs the real start-up path: it reads the launch intent from the package
 * manager, builds that activity, accepts its latest dialog and drives the main looper so the next
 * activity is started. It then builds the activity named by the started intent, reads text from
 * the Compose semantics tree it finds under the decor view and draws the decor view into a bitmap.
 * The steps must run in this order, since each one reads what the one before it left behind. The
 * fixed qualifiers give a 411 × 891 dp screen at xxhdpi, so the screenshot size is the same on
 * every run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Fails at once if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        // setup runs the activity through create, start and resume, so its dialog is already
        // showing on the next line.
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the tasks queued on the main looper by the click, so the started activity has been
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The intent the launcher activity started, which names the activity to build next.
        val next = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next).setup().get()
        // Advancing the main looper's clock by one second lets the first composition and its short
        // delays finish before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("Started ${main.javaClass.simpleName}; the screen shows:")
        // Merged nodes join a control's own texts, so each printed line is what one element shows.
        findRoot(main.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }
            .forEach { println("  $it") }
        val view = main.window.decorView
        // The bitmap is as large as the decor view after layout, so the screen must already be
        // laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB)
        val pixels = IntArray(bitmap.width * bitmap.height)
        // Both the Android bitmap and the AWT image use packed ARGB ints, so the pixels are copied
        // as they are, with no conversion.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
        val file = File("target/main-screen.png")
        ImageIO.write(image, "png", file)
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * Searches depth first for the first view that is a Compose root, because the activity's
     * content sits somewhere below the decor view.
     */
    private fun findRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findRoot(group.getChildAt(it)) } }
}
