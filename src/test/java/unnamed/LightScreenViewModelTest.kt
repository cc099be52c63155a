/*
 * Exercises LightScreenViewModel against Robolectric's SensorManager. The tests feed accelerometer
 * and proximity events to the registered listeners, grant consent through the stored preference
 * and set the paid flag. They then read results from a freshly loaded PostureReportStore config,
 * uiState, toasts, the clipboard and the content resolver. startedVm() is the common starting
 * point and needs the accelerometer and consent before setServiceActive(true). Report tests poll
 * with idleUntil because report state changes only after work that one idle() may not finish.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import com.norbelia.light.screen.grantConsent
import com.norbelia.light.screen.model.LightScreenConfig
import com.norbelia.light.screen.model.WakeClockStyle
import com.norbelia.light.screen.setPaid
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LightScreenViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sm = app.getSystemService(SensorManager::class.java)
    /**
     * Only prox is added in setUp. accel is added by startedVm() or by a test, which lets a test
     * leave it out or remove it.
     */
    private val accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val prox = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)

    @Before
    fun setUp() {
        shadowOf(sm).addSensor(prox)
    }

    /**
     * The paid flag is set by reflection on a singleton, so it is reset after every test rather
     * than left for the next one.
     */
    @After
    fun tearDown() = setPaid(false)

    /** Built as InjectableMainActivity does: application context plus the component's store. */
    private fun newVm() = LightScreenViewModel(app, ((app as InjectableMyApp).generatedComponent() as AppComponent).postureReportStore)

    /**
     * Order matters: the accelerometer and consent must exist before setServiceActive(true), or
     * the start is refused with a toast.
     */
    private fun startedVm(): LightScreenViewModel {
        shadowOf(sm).addSensor(accel)
        grantConsent(app)
        return newVm().also { it.setServiceActive(true) }
    }

    /**
     * Builds a new store on each call, so this reads what was persisted, not the view model's
     * copy.
     */
    private fun saved() = PostureReportStore(app).loadConfig()

    /**
     * True only when one listener is registered for both sensors.
     */
    private fun registered() = shadowOf(sm).listeners.any {
        shadowOf(sm).hasListener(it, accel) && shadowOf(sm).hasListener(it, prox)
    }

    /**
     * Delivers the event to every listener registered for the sensor, stamped with
     * System.nanoTime(). Gaps between samples are therefore real elapsed time, which is why flip()
     * and the cooldown wait actually sleep.
     */
    private fun send(sensor: Sensor, vararg v: Float) = shadowOf(sm).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensor).setValues(v).setTimestamp(System.nanoTime()).build(),
    )

    /** Seeds the filter lying flat, then two samples tilted 45° with a jolt: delta ≥ 2 twice in a row. */
    private fun raise() {
        send(accel, 0f, 0f, 9.8f)
        // Each tilted sample has a magnitude of about 14.1, against 9.8 at rest.
        repeat(2) { send(accel, 0f, 10f, 10f) }
    }

    /** Face down, then face up 200 ms later (tilted sideways, so it also counts as landscape). */
    private fun flip() {
        send(accel, 0f, 0f, -9.8f)
        Thread.sleep(200)
        send(accel, 9f, 0f, 6f)
    }

    private fun idleUntil(done: () -> Boolean) {
        // Up to 100 rounds of idling with 20 ms sleeps, about two seconds plus idle time, before
        // the test fails.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /**
     * Null when the clipboard holds no clip or its first item has no text.
     */
    private fun clipText() = app.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun serviceStartsOnlyWithConsentAndAnAccelerometer() {
        // The accelerometer is present but consent is not yet granted, and this refusal shows the
        // same toast as a missing sensor.
        shadowOf(sm).addSensor(accel)
        newVm().setServiceActive(true)
        assertEquals("Motion sensor unavailable", ShadowToast.getTextOfLatestToast())
        assertFalse(saved().serviceActive)

        grantConsent(app)
        // Consent is granted but the accelerometer is removed: the start is refused again and
        // nothing is persisted.
        shadowOf(sm).removeSensor(accel)
        newVm().setServiceActive(true)
        assertEquals("Motion sensor unavailable", ShadowToast.getTextOfLatestToast())
        assertFalse(saved().serviceActive)

        val vm = startedVm()
        assertEquals("Wake service started", ShadowToast.getTextOfLatestToast())
        assertTrue(saved().serviceActive)
        assertTrue(vm.uiState.value.config.serviceActive)
        assertTrue(registered())
    }

    @Test
    fun raiseAndFlipEachCountAWakeAndShowTheOverlay() {
        val vm = startedVm()
        raise()
        assertEquals(1, saved().wakeTriggerCount)
        assertTrue(vm.uiState.value.showGlowOverlay)
        assertEquals("raise", vm.uiState.value.lastTriggerSource)

        // Hides the overlay, so the later check that the flip shows it again is meaningful.
        vm.clearTransientState()
        Thread.sleep(1200) // past the cooldown
        flip()
        assertEquals(2, saved().wakeTriggerCount)
        assertEquals(2, vm.uiState.value.config.wakeTriggerCount)
        assertTrue(vm.uiState.value.showGlowOverlay)
        assertEquals("flip", vm.uiState.value.lastTriggerSource)
    }

    @Test
    fun pocketLandscapeNightScheduleAndCooldownEachBlockAWake() {
        val vm = startedVm()
        // Used below for a one-hour night window starting now. (hour + 1) % 24 turns 23 into 0,
        // which the wrapping window still covers.
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        // Each blocked flip must leave the count where it was and keep the overlay hidden; why
        // labels the failing case.
        fun flipIsBlocked(why: String, count: Int = 0) {
            flip()
            assertEquals(why, count, vm.uiState.value.config.wakeTriggerCount)
            assertFalse(why, vm.uiState.value.showGlowOverlay)
        }
        vm.setPocketProtectionEnabled(true)
        // A proximity value of 0 reports the sensor as covered.
        send(prox, 0f)
        flipIsBlocked("pocket")
        vm.setPocketProtectionEnabled(false)
        vm.setLandscapeLockEnabled(true)
        flipIsBlocked("landscape")
        vm.setLandscapeLockEnabled(false)
        vm.setScheduleWindow(true, hour, (hour + 1) % 24)
        flipIsBlocked("night")
        vm.setScheduleWindow(false, hour, (hour + 1) % 24)
        // raise() counts one wake, and the flip right after it falls inside the cooldown, so the
        // count must stay at 1.
        raise()
        vm.clearTransientState()
        flipIsBlocked("cooldown", 1)
    }

    @Test
    fun settingsAreSavedAndTheBatteryEstimateFollows() {
        val vm = newVm()
        assertEquals(6.2, vm.uiState.value.estimatedBatterySavePercent, 1e-9)
        vm.setPocketProtectionEnabled(true)
        // With defaults the estimate is 6.2; pocket protection alone adds 16.5, giving 22.7.
        assertEquals(22.7, vm.uiState.value.estimatedBatterySavePercent, 1e-9)
        vm.setRaiseToWakeEnabled(false)
        vm.setFlipGestureEnabled(false)
        vm.setLandscapeLockEnabled(true)
        // Out-of-range hours are stored as 23 and 0, and a keep-on time of 5 s is stored as 10, as
        // expected shows.
        vm.setScheduleWindow(true, 25, -2)
        vm.setGlowEffectEnabled(false)
        vm.setVibrateFeedbackEnabled(false)
        vm.setWakeClockStyle(WakeClockStyle.DIGITAL)
        vm.setKeepScreenOnSec(5)
        vm.setSensitivityLevel(0)
        // Data-class equality also requires every field not named here, such as the wake count and
        // the service flag, to keep its default.
        val expected = LightScreenConfig(
            raiseToWakeEnabled = false, flipGestureEnabled = false, sensitivityLevel = 0,
            pocketProtectionEnabled = true, landscapeLockEnabled = true, scheduleEnabled = true,
            scheduleStartHour = 23, scheduleEndHour = 0, glowEffectEnabled = false,
            clockStyleId = 1, vibrateFeedbackEnabled = false, keepScreenOnSec = 10,
        )
        assertEquals(expected, saved())
        assertEquals(expected, vm.uiState.value.config)
        // 16.5 + 7.5 + 11.0 + 3.8 (Ultra's threshold 1.2 is below 1.8)
        assertEquals(38.8, vm.uiState.value.estimatedBatterySavePercent, 1e-9)
        // ShadowToast.showedToast finds a toast anywhere in this test's history, not only the
        // latest one.
        for (t in listOf("Pocket protection on", "Landscape lock on", "Night schedule on", "Sensitivity set to Ultra")) {
            assertTrue(t, ShadowToast.showedToast(t))
        }
    }

    @Test
    fun freeGlowThemesApplyWhileProThemesOnlyPreview() {
        val vm = newVm()
        vm.setGlowTheme(2)
        assertEquals("Glow theme set to Daylight White", ShadowToast.getTextOfLatestToast())
        vm.selectGlowTheme(1)
        assertEquals(1, saved().glowThemeIndex)
        assertFalse(vm.uiState.value.isPreviewingUnappliedProTheme)

        // Without VIP, index 3 is only previewed: the saved and applied config stay at 1 while the
        // overlay shows theme 3.
        vm.selectGlowTheme(3)
        val state = vm.uiState.value
        assertEquals(1, saved().glowThemeIndex)
        assertEquals(1, state.config.glowThemeIndex)
        assertEquals(3, state.previewGlowThemeIndex)
        assertTrue(state.isPreviewingUnappliedProTheme && state.showGlowOverlay)
    }

    @Test
    fun simulatedWakeCountsAndShowsTheOverlayEvenWithGlowOff() {
        val vm = newVm()
        vm.setGlowEffectEnabled(false)
        vm.simulateWakeTrigger()
        assertEquals(1, saved().wakeTriggerCount)
        assertTrue(vm.uiState.value.showGlowOverlay)
        assertEquals("simulate", vm.uiState.value.lastTriggerSource)
        vm.clearTransientState()
        assertFalse(vm.uiState.value.showGlowOverlay)
    }

    @Test
    fun vipStateFollowsTheBillingStandIn() {
        val vm = newVm()
        assertFalse(vm.uiState.value.isVip)
        assertEquals(0, vm.uiState.value.trialRemaining)
        setPaid(true)
        // refreshVipState makes the view model re-read the paid flag set just above.
        vm.refreshVipState()
        assertTrue(vm.uiState.value.isVip && vm.uiState.value.isPermanentVip)
    }

    @Test
    fun calibrationReportIsGeneratedListedSharedCopiedAndExported() {
        val vm = newVm()
        vm.generateCalibrationReport()
        idleUntil { !vm.uiState.value.isExportingReport }
        val report = vm.uiState.value.latestReport!!
        val file = File(report.filePath)
        assertTrue(file.exists())
        assertEquals(file.length(), report.fileSizeBytes)
        // The size varies with the temp path stored in the JSON, so both formats are possible.
        val bytes = report.fileSizeBytes
        // For example, 900 bytes gives "900 B" and 2048 gives "2.0 KB"; Locale.US fixes the
        // decimal point.
        val size = if (bytes < 1024) "$bytes B" else String.format(Locale.US, "%.1f KB", bytes / 1024.0)
        assertEquals("Calibration report saved ($size)", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(report), vm.uiState.value.recentReports)
        // A new view model loads the same report, which shows that the report was persisted.
        assertEquals(report, newVm().uiState.value.latestReport)

        // FileProvider caches its roots statically, and each Robolectric test has its own filesDir.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        val intent = vm.createReportIntent()!!
        assertEquals(Intent.ACTION_SEND, intent.action)
        val uri = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.norbelia.light.screen.fileprovider", uri.authority)

        // exportCalibrationReport copies the JSON and shareCalibrationReport copies the file path;
        // both go to the clipboard.
        vm.exportCalibrationReport()
        assertEquals(PostureReportStore(app).toJson(report), clipText())
        assertEquals("Report JSON copied", ShadowToast.getTextOfLatestToast())
        vm.shareCalibrationReport()
        assertEquals(report.filePath, clipText())
        assertEquals("Report path copied", ShadowToast.getTextOfLatestToast())

        // Robolectric answers the MediaStore insert with content://media/external/downloads/1; its
        // own stream for that uri fails on Java 17 (no --add-opens java.io), so one is registered.
        val out = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("content://media/external/downloads/1"), out)
        vm.verifyCalibrationReport()
        // Waits for the toast to change from the previous one, because verification finishes only
        // after further idling.
        idleUntil { ShadowToast.getTextOfLatestToast() != "Report path copied" }
        assertEquals("Report verified and exported to Downloads", ShadowToast.getTextOfLatestToast())
        val name = "LightScreen_${report.reportId}.json"
        // The stored export location is this display path, while filePath keeps pointing at the
        // original file.
        assertEquals("Downloads/LightScreen/$name", vm.uiState.value.latestReport!!.exportedDownloadsUri)
        assertEquals(report.filePath, vm.uiState.value.latestReport!!.filePath)
        assertEquals(file.readText(), out.toString(Charsets.UTF_8))
        val values = shadowOf(app.contentResolver).insertStatements.single().contentValues
        assertEquals(name, values.getAsString("_display_name"))
        assertEquals("Download/LightScreen", values.getAsString("relative_path"))
    }

    @Test
    fun reportActionsDoNothingWithoutAReport() {
        val vm = newVm()
        vm.verifyCalibrationReport()
        vm.exportCalibrationReport()
        vm.shareCalibrationReport()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(vm.createReportIntent())
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(clipText())
    }

    @Test
    fun releaseUnregistersAndRestoreReregistersAnActiveService() {
        val vm = startedVm()
        // Releasing drops every listener but keeps the persisted active flag. restoreService()
        // registers again only while that flag is set, as the stopped case below shows.
        vm.releaseSensors()
        assertTrue(shadowOf(sm).listeners.isEmpty())
        assertTrue(saved().serviceActive)
        vm.restoreService()
        assertTrue(registered())

        vm.setServiceActive(false)
        assertEquals("Wake service stopped", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(sm).listeners.isEmpty())
        vm.restoreService()
        assertTrue(shadowOf(sm).listeners.isEmpty())
    }
}
