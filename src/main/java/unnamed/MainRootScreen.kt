/*
 * The app's main screen: one scrolling column of sections that shows the view model's state and
 * offers each of its jobs (service, gestures, sensitivity, glow theme, clock, schedule, simulated
 * wake, membership, calibration reports), plus the full-screen glow overlay drawn on top while
 * uiState.showGlowOverlay is set. Sensors are released on ON_STOP and restored on ON_START.
 */
package unnamed

import android.content.Intent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelia.light.screen.R
import com.norbelia.light.screen.activity.MainActivity
import com.norbelia.light.screen.model.LightScreenCatalog
import com.norbelia.light.screen.model.WakeClockStyle
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin

/**
 * showMainScreen reads the view model's uiState as Compose state, so every change to it recomposes
 * the tree below. It derives one unlocked flag and passes it, with the state and view model, down
 * to private section composables. Those sections only read the state and send each user action
 * straight to a view model method, so the screen keeps no settings of its own. Section, SwitchRow,
 * ChoiceRow, ProBadge and HourRow are the shared building blocks the sections are made from. The
 * lifecycle observer and the overlay timer are the only places where the screen itself calls the
 * view model.
 */
object MainRootScreen {
    @JvmStatic
    @Composable
    fun showMainScreen(activity: MainActivity, viewModel: LightScreenViewModel) {
        // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
        // resumes when it is started again.
        val state by viewModel.uiState.collectAsStateWithLifecycle()
        val lifecycle = LocalLifecycleOwner.current.lifecycle
        // Keyed on lifecycle and viewModel, so a new owner or view model removes the old observer
        // and registers a fresh one instead of leaving both attached.
        DisposableEffect(lifecycle, viewModel) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    // Stopping the screen releases the sensors, and the ON_START branch below
                    // brings the service back, so the two calls must stay paired.
                    Lifecycle.Event.ON_STOP -> viewModel.releaseSensors()
                    Lifecycle.Event.ON_START -> viewModel.restoreService()
                    else -> Unit
                }
            }
            lifecycle.addObserver(observer)
            // Without this removal the observer would outlive the composition and keep calling
            // into the view model.
            onDispose { lifecycle.removeObserver(observer) }
        }
        // Pro choices open up for a member or while trial uses remain; for example, isVip false
        // with trialRemaining 0 gives false, and every Pro option shows as locked.
        val unlocked = state.isVip || state.trialRemaining > 0
        // The Box stacks its children, so the overlay composed after the Surface draws over the
        // whole scrolling column.
        Box(Modifier.fillMaxSize()) {
            Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
                    ServiceSection(state, viewModel)
                    ReadingsSection(state)
                    SettingsSections(state, viewModel, unlocked)
                    CalibrationSection(activity, state, viewModel)
                }
            }
            // The overlay gets the same unlocked flag, so its apply button follows the same rule
            // as the theme list.
            if (state.showGlowOverlay) GlowOverlay(state, viewModel, unlocked)
        }
    }
}

@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Every section is a full-width card: its title, then the caller's content, spaced 6 dp apart.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is the toggle target, so a tap anywhere on the label flips the value and
    // reports it as a switch to accessibility services.
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f))
        // A null onCheckedChange leaves the Switch as a display only, so a tap is handled once, by
        // the row, and not a second time by the switch.
        Switch(checked = checked, onCheckedChange = null)
    }
}

/** A radio row; [enabled] false greys it out and ignores clicks. */
@Composable
private fun ChoiceRow(
    selected: Boolean,
    onClick: () -> Unit,
    enabled: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The row carries the selection and the radio role, so the label and the button act as one
    // control.
    Row(
        Modifier.fillMaxWidth()
            .selectable(selected, enabled = enabled, role = Role.RadioButton) { if (enabled) onClick() },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The RadioButton gets no click handler of its own; the row's selectable handles the tap.
        RadioButton(selected = selected, onClick = null, enabled = enabled)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f), content = content)
    }
}

@Composable
private fun ProBadge(locked: Boolean) {
    // The same pill is used for both states; only the text resource changes between the locked and
    // the plain Pro label.
    Text(
        stringResource(if (locked) R.string.screen_pro_locked else R.string.screen_pro),
        color = MaterialTheme.colorScheme.onTertiaryContainer,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.background(MaterialTheme.colorScheme.tertiaryContainer, CircleShape)
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

/**
 * Composable because stringResource needs the composition to resolve the current locale's text.
 */
@Composable
private fun yesNo(value: Boolean) = stringResource(if (value) R.string.screen_yes else R.string.screen_no)

@Composable
private fun ServiceSection(state: LightScreenUiState, viewModel: LightScreenViewModel) {
    Section(stringResource(R.string.screen_section_service)) {
        // The switch shows config.serviceActive and sends the new value to the view model; it
        // changes only once the view model publishes the updated config.
        SwitchRow(stringResource(R.string.screen_service_switch), state.config.serviceActive) {
            viewModel.setServiceActive(it)
        }
        Text(stringResource(R.string.screen_wake_count, state.config.wakeTriggerCount))
        Text(stringResource(R.string.screen_battery_save, state.estimatedBatterySavePercent))
        // Sends a wake through the view model without any real sensor event.
        Button(onClick = { viewModel.simulateWakeTrigger() }) {
            Text(stringResource(R.string.screen_simulate_wake))
        }
    }
}

@Composable
private fun ReadingsSection(state: LightScreenUiState) {
    // Every line in this section comes from this one snapshot of sensor readings.
    val s = state.sensorSnapshot
    Section(stringResource(R.string.screen_section_readings)) {
        val style = MaterialTheme.typography.bodyMedium
        Text(stringResource(R.string.screen_reading_listening, yesNo(s.isSensorListening)), style = style)
        Text(stringResource(R.string.screen_reading_sensors, yesNo(s.hasAccelerometer), yesNo(s.hasProximity)), style = style)
        Text(stringResource(R.string.screen_reading_angles, s.pitchDeg, s.rollDeg), style = style)
        Text(stringResource(R.string.screen_reading_motion, s.accelDelta, s.gravityEstimate), style = style)
        Text(
            stringResource(R.string.screen_reading_states, yesNo(s.isProximityNear), yesNo(s.isLandscape), yesNo(s.isInScheduleWindow)),
            style = style,
        )
        // A timestamp of 0 or less means no gesture has fired yet, so the never text is shown in
        // place of a time.
        val time = if (s.lastTriggerTimestamp > 0L) {
            // The format is built on each recomposition in the device's default locale and shows a
            // 24-hour time such as 07:05:09.
            SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(s.lastTriggerTimestamp))
        } else {
            stringResource(R.string.screen_never)
        }
        Text(stringResource(R.string.screen_reading_gesture, s.lastGestureTriggered, time), style = style)
        Text(stringResource(R.string.screen_reading_samples, s.sampleCount), style = style)
    }
}

@Composable
private fun SettingsSections(state: LightScreenUiState, viewModel: LightScreenViewModel, unlocked: Boolean) {
    // Each switch below shows one config flag and sends its new value to the matching view model
    // setter.
    val config = state.config
    Section(stringResource(R.string.screen_section_gestures)) {
        SwitchRow(stringResource(R.string.screen_raise_to_wake), config.raiseToWakeEnabled) { viewModel.setRaiseToWakeEnabled(it) }
        SwitchRow(stringResource(R.string.screen_flip_to_wake), config.flipGestureEnabled) { viewModel.setFlipGestureEnabled(it) }
        SwitchRow(stringResource(R.string.screen_pocket_protection), config.pocketProtectionEnabled) { viewModel.setPocketProtectionEnabled(it) }
        SwitchRow(stringResource(R.string.screen_landscape_lock), config.landscapeLockEnabled) { viewModel.setLandscapeLockEnabled(it) }
        SwitchRow(stringResource(R.string.screen_glow_effect), config.glowEffectEnabled) { viewModel.setGlowEffectEnabled(it) }
        SwitchRow(stringResource(R.string.screen_vibration), config.vibrateFeedbackEnabled) { viewModel.setVibrateFeedbackEnabled(it) }
    }
    Section(stringResource(R.string.screen_section_sensitivity)) {
        // The list index is what is stored as sensitivityLevel, so the order of the catalog's
        // sensitivityLevels decides which option a saved value selects.
        LightScreenCatalog.INSTANCE.sensitivityLevels.forEachIndexed { index, level ->
            val locked = level.isPro && !unlocked
            // A locked Pro level is shown disabled, so it cannot be chosen until the user is a
            // member or has trial uses left.
            ChoiceRow(config.sensitivityLevel == index, { viewModel.setSensitivityLevel(index) }, enabled = !locked) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(level.nameRes), fontWeight = FontWeight.Medium)
                    if (level.isPro) { Spacer(Modifier.width(8.dp)); ProBadge(locked) }
                }
                Text(stringResource(level.descRes), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
    Section(stringResource(R.string.screen_section_themes)) {
        // Unlike sensitivity levels, theme rows are never disabled, so a locked Pro theme can
        // still be tapped and previewed.
        LightScreenCatalog.INSTANCE.glowThemes.forEachIndexed { index, theme ->
            val locked = theme.isPro && !unlocked
            // Free themes and locked Pro themes go through selectGlowTheme (apply / preview only).
            val onClick = { if (theme.isPro && !locked) viewModel.setGlowTheme(index) else viewModel.selectGlowTheme(index) }
            ChoiceRow(config.glowThemeIndex == index, onClick) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Two swatches show each theme's main and accent colours; colorHex and
                    // accentHex are used as ARGB values for Color.
                    Box(Modifier.size(20.dp).background(Color(theme.colorHex), CircleShape))
                    Spacer(Modifier.width(4.dp))
                    Box(Modifier.size(20.dp).background(Color(theme.accentHex), CircleShape))
                    Spacer(Modifier.width(8.dp))
                    Text(stringResource(theme.nameRes))
                    if (theme.isPro) { Spacer(Modifier.width(8.dp)); ProBadge(locked) }
                }
            }
        }
    }
    Section(stringResource(R.string.screen_section_display)) {
        for (style in listOf(WakeClockStyle.ANALOG, WakeClockStyle.DIGITAL)) {
            // A style is selected when its id equals config.clockStyleId, so exactly one of the
            // two rows is checked when the stored id matches either style.
            ChoiceRow(config.clockStyleId == style.id, { viewModel.setWakeClockStyle(style) }) {
                Text(stringResource(if (style == WakeClockStyle.ANALOG) R.string.screen_clock_analog else R.string.screen_clock_digital))
            }
        }
        Text(stringResource(R.string.screen_keep_screen_on))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (seconds in LightScreenCatalog.INSTANCE.keepScreenOnOptions) {
                // Each chip stands for one option from the catalog, and the chip whose seconds
                // equal config.keepScreenOnSec is shown selected.
                FilterChip(
                    selected = config.keepScreenOnSec == seconds,
                    onClick = { viewModel.setKeepScreenOnSec(seconds) },
                    label = { Text(stringResource(R.string.screen_seconds, seconds)) },
                )
            }
        }
    }
    Section(stringResource(R.string.screen_section_schedule)) {
        // Start and end are read once per composition, and every callback sends the whole window
        // back so the unchanged hour is kept.
        val start = config.scheduleStartHour
        val end = config.scheduleEndHour
        SwitchRow(stringResource(R.string.screen_schedule_switch), config.scheduleEnabled) {
            viewModel.setScheduleWindow(it, start, end)
        }
        HourRow(stringResource(R.string.screen_schedule_start, start)) {
            // Adding 24 before taking the remainder keeps the hour in 0 to 23 when it wraps; start
            // 0 stepped by −1 gives (0 − 1 + 24) % 24 = 23, and start 23 stepped by +1 gives 0.
            viewModel.setScheduleWindow(config.scheduleEnabled, (start + it + 24) % 24, end)
        }
        HourRow(stringResource(R.string.screen_schedule_end, end)) {
            viewModel.setScheduleWindow(config.scheduleEnabled, start, (end + it + 24) % 24)
        }
    }
    // Permanent membership is checked first, so it wins over an active one when both flags are
    // set.
    Section(stringResource(R.string.screen_section_membership)) {
        Text(
            stringResource(
                when {
                    state.isPermanentVip -> R.string.screen_vip_permanent
                    state.isVip -> R.string.screen_vip_active
                    else -> R.string.screen_vip_none
                },
            ),
        )
        Text(stringResource(R.string.screen_trial_remaining, state.trialRemaining))
    }
}

/** A label with −/+ buttons that call [onStep] with −1 or +1. */
@Composable
private fun HourRow(label: String, onStep: (Int) -> Unit) {
    // The label takes the free width, so the two buttons stay at the right edge whatever the
    // label's length.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, Modifier.weight(1f))
        OutlinedButton(onClick = { onStep(-1) }) { Text(stringResource(R.string.screen_hour_minus)) }
        OutlinedButton(onClick = { onStep(1) }) { Text(stringResource(R.string.screen_hour_plus)) }
    }
}

@Composable
private fun CalibrationSection(activity: MainActivity, state: LightScreenUiState, viewModel: LightScreenViewModel) {
    // latestReport decides the summary shown here and whether the verify, share, export and path
    // buttons are enabled.
    val report = state.latestReport
    Section(stringResource(R.string.screen_section_calibration)) {
        // The button is disabled while isExportingReport is set, so a second report cannot be
        // requested until the first one finishes.
        Button(onClick = { viewModel.generateCalibrationReport() }, enabled = !state.isExportingReport) {
            Text(stringResource(if (state.isExportingReport) R.string.screen_generating_report else R.string.screen_generate_report))
        }
        if (report == null) {
            Text(stringResource(R.string.screen_no_report))
        } else {
            Text(report.summaryNote)
            Text(stringResource(R.string.screen_report_size, report.fileSizeBytes), style = MaterialTheme.typography.bodySmall)
        }
        // Read here because stringResource is composable and cannot be called inside the onClick
        // lambda.
        val shareTitle = stringResource(R.string.screen_share_chooser)
        val hasReport = report != null
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton({ viewModel.verifyCalibrationReport() }, Modifier.weight(1f), enabled = hasReport) {
                Text(stringResource(R.string.screen_verify_report))
            }
            // createReportIntent can return null, and then nothing is started; otherwise the
            // intent is wrapped in a chooser that carries the share title.
            OutlinedButton(
                { viewModel.createReportIntent()?.let { activity.startActivity(Intent.createChooser(it, shareTitle)) } },
                Modifier.weight(1f),
                enabled = hasReport,
            ) { Text(stringResource(R.string.screen_share_report)) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton({ viewModel.exportCalibrationReport() }, Modifier.weight(1f), enabled = hasReport) {
                Text(stringResource(R.string.screen_copy_json))
            }
            OutlinedButton({ viewModel.shareCalibrationReport() }, Modifier.weight(1f), enabled = hasReport) {
                Text(stringResource(R.string.screen_copy_path))
            }
        }
        Text(stringResource(R.string.screen_recent_reports), fontWeight = FontWeight.Medium)
        // One line per recent report, showing only its file name.
        for (item in state.recentReports) {
            Text(item.fileName, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun GlowOverlay(state: LightScreenUiState, viewModel: LightScreenViewModel, unlocked: Boolean) {
    // The overlay always uses the previewed theme index, which can differ from the applied
    // config.glowThemeIndex.
    val theme = LightScreenCatalog.INSTANCE.glowThemeByIndex(state.previewGlowThemeIndex)
    val seconds = state.config.keepScreenOnSec
    // Keyed on the previewed theme and the timeout, so changing either restarts the countdown; for
    // example, keepScreenOnSec 10 waits 10 × 1000 = 10000 ms before clearing.
    LaunchedEffect(state.previewGlowThemeIndex, seconds) {
        delay(seconds * 1000L)
        viewModel.clearTransientState()
    }
    // Holds the clock's time and starts at the moment the overlay first composes.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Refreshes the time once a second for as long as the overlay is shown; the loop is cancelled
    // when the overlay leaves the composition.
    LaunchedEffect(Unit) {
        while (true) {
            now = System.currentTimeMillis()
            delay(1000L)
        }
    }
    // Dark ink with partial alpha drawn on the light gradient; text, clock and hands all use it.
    val ink = Color(0xDE000000)
    Box(
        Modifier.fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(theme.colorHex), Color(theme.accentHex))))
            .clickable { viewModel.clearTransientState() },
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(stringResource(theme.nameRes), color = ink, style = MaterialTheme.typography.titleLarge)
            // Only the digital id picks the text clock; any other stored id draws the analog one.
            if (state.config.clockStyleId == WakeClockStyle.DIGITAL.id) {
                Text(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(now)), color = ink, fontSize = 72.sp)
            } else {
                AnalogClock(now, ink)
            }
            Text(stringResource(R.string.screen_trigger_source, state.lastTriggerSource), color = ink)
            // The apply button appears only while an unapplied Pro theme is being previewed, and
            // is disabled when the user is not unlocked.
            if (state.isPreviewingUnappliedProTheme) {
                Button(
                    onClick = { viewModel.setGlowTheme(state.previewGlowThemeIndex) },
                    enabled = unlocked,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Black,
                        contentColor = Color.White,
                        disabledContainerColor = Color(0x99000000),
                        disabledContentColor = Color.White,
                    ),
                ) {
                    Text(stringResource(if (unlocked) R.string.screen_apply_theme else R.string.screen_apply_needs_pro))
                }
            }
            Text(stringResource(R.string.screen_tap_to_close), color = ink, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun AnalogClock(timeMillis: Long, ink: Color) {
    val calendar = Calendar.getInstance().apply { timeInMillis = timeMillis }
    // Fractional minutes let the minute hand move between marks; at 10:15:30, minutes = 15 + 30/60
    // = 15.5.
    val minutes = calendar[Calendar.MINUTE] + calendar[Calendar.SECOND] / 60f
    // Calendar.HOUR runs from 0 to 11, and the minute fraction moves the hour hand smoothly; at
    // 3:30, hours = 3 + 30/60 = 3.5.
    val hours = calendar[Calendar.HOUR] + minutes / 60f
    Canvas(Modifier.size(200.dp)) {
        // The clock fits the shorter side of the 200 dp square.
        val radius = size.minDimension / 2f
        fun point(turns: Float, length: Float): Offset {
            // One turn is a full circle; sin for x and −cos for y put 0 turns at the top and move
            // clockwise, since screen y grows downward. For 3.5 hours, 3.5/12 of a turn is 105°.
            val angle = turns * 2.0 * Math.PI
            return center + Offset((sin(angle) * length).toFloat(), (-cos(angle) * length).toFloat())
        }
        // The rim is inset by 3 dp so its 4 dp stroke, which is centred on the path, stays inside
        // the canvas.
        drawCircle(ink, radius - 3.dp.toPx(), style = Stroke(4.dp.toPx()))
        for (mark in 0 until 12) {
            // Each hour mark runs from 78 % to 90 % of the radius, so it sits just inside the rim.
            drawLine(ink, point(mark / 12f, radius * 0.78f), point(mark / 12f, radius * 0.9f), 3.dp.toPx())
        }
        // The hour hand is half the radius long and thicker than the minute hand, which reaches 75
        // % of the radius.
        drawLine(ink, center, point(hours / 12f, radius * 0.5f), 6.dp.toPx())
        drawLine(ink, center, point(minutes / 60f, radius * 0.75f), 4.dp.toPx())
        // A small filled dot at the centre covers the point where the two hands meet.
        drawCircle(ink, 6.dp.toPx())
    }
}
