/*
 * Renders the live trip recording screen from a RecorderState snapshot and a battery level, and
 * passes pause, resume, stop and hazard-mark actions back to the caller's callbacks. A one-second
 * ticker refreshes the elapsed clock only while the status is RECORDING. A disposable effect holds
 * the window's keep-screen-on flag while the session is active. Hazard taps flow from HazardButton
 * into a wrapper that turns the Boolean returned by onMarkHazard into haptic feedback and a toast.
 * findActivity unwraps the Compose context to reach the window that carries the flag.
 */
package com.lorvavan.tayenda.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.WindowManager
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.lorvavan.tayenda.core.model.HazardType
import com.lorvavan.tayenda.platform.recording.RecorderState
import com.lorvavan.tayenda.platform.recording.RecorderStatus
import com.lorvavan.tayenda.ui.design.MetricPill
import com.lorvavan.tayenda.ui.design.MetricTile
import com.lorvavan.tayenda.ui.design.StatusDot
import com.lorvavan.tayenda.ui.design.formatDistanceKm
import com.lorvavan.tayenda.ui.design.formatElapsed
import com.lorvavan.tayenda.ui.design.formatSpeedKmh
import kotlinx.coroutines.delay

/**
 * batteryLevel below zero is shown as "--". onMarkHazard returns whether the tag was accepted, and
 * that result decides which toast appears.
 */
@Composable
fun TripRecordingScreen(
    state: RecorderState,
    batteryLevel: Int,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onStop: () -> Unit,
    onMarkHazard: (HazardType) -> Boolean,
) {
    val trip = state.trip
    val recording = state.status == RecorderStatus.RECORDING
    // Elapsed time is computed as now minus the trip start, so the clock moves only when this
    // value is rewritten. It is seeded once per composition entry.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on status, so a status change cancels the running loop and starts a new one. When
    // paused, the loop body never runs and now keeps its last tick, freezing the clock.
    LaunchedEffect(state.status) {
        while (state.status == RecorderStatus.RECORDING) {
            now = System.currentTimeMillis()
            delay(1000)
        }
    }

    // Keep the screen on while the session is active and release the flag
    // when the effect is disposed.
    val context = LocalContext.current
    val haptics = LocalHapticFeedback.current
    val active = state.isActive
    // Keyed on active, so flipping it disposes the previous run first; its onDispose clears the
    // flag before the new run decides again. The flag is also cleared when the screen leaves
    // composition.
    DisposableEffect(active) {
        // Null when no Activity wraps the context; every flag call below is then skipped through
        // the safe call.
        val window = context.findActivity()?.window
        if (state.isActive) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // Reports a manual hazard tap: haptic feedback and a confirmation toast on
    // success, a prompt to resume recording otherwise.
    val markHazard: (HazardType) -> Unit = remember(onMarkHazard, haptics, context) {
        { type ->
            val tagged = onMarkHazard(type)
            // A false result means the tag was refused, so the user gets the resume prompt and no
            // haptic pulse.
            if (tagged) {
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                Toast
                    .makeText(context, "${type.label} marked", Toast.LENGTH_SHORT)
                    .show()
            } else {
                Toast
                    .makeText(context, "Resume recording to mark hazards", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    // A null trip shows "00:00". For example, startedAt 1000 and now 66000 pass 65000 ms to
    // formatElapsed.
    val elapsed = trip?.let { formatElapsed(now - it.startedAt) } ?: "00:00"
    // Both lat and lon must be present, otherwise the GPS placeholder shows. String.format uses
    // the default locale, so the decimal separator follows the device; 52.1234567 renders as
    // 52.12346 with a dot separator.
    val coords = if (state.lat != null && state.lon != null) {
        "%.5f, %.5f".format(state.lat, state.lon)
    } else {
        "Awaiting GPS lock"
    }

    // Top to bottom: a weighted metrics area, the tile row, the hazard control and the transport
    // buttons.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
    ) {
        // weight(1f) gives this column all height left after the fixed-size sections below, and
        // the readouts are centred inside it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                StatusDot(active = recording)
                Spacer(Modifier.size(8.dp))
                // Any status other than RECORDING gets the "Paused" text and the muted colours,
                // even if it is not literally paused.
                MetricPill(
                    if (recording) "Recording" else "Paused",
                    contentColor = if (recording) {
                        MaterialTheme.colorScheme.tertiary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                    containerColor = if (recording) {
                        MaterialTheme.colorScheme.tertiary.copy(alpha = 0.14f)
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.65f)
                    },
                )
            }
            Spacer(Modifier.height(10.dp))
            Text(elapsed, style = MaterialTheme.typography.displayLarge)
            Spacer(Modifier.height(6.dp))
            Text(formatDistanceKm(state.distanceMeters), style = MaterialTheme.typography.headlineLarge)
            Spacer(Modifier.height(4.dp))
            Text(
                formatSpeedKmh(state.currentSpeedMps ?: 0f),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                coords,
                style = MaterialTheme.typography.labelSmall,
                fontFamily = FontFamily.Monospace,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The error line and its spacer appear only when the recorder reports a non-null
            // error.
            state.error?.let {
                Spacer(Modifier.height(8.dp))
                Text(
                    it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Accuracy is truncated by toInt, so 7.9 shows as "7 m"; null shows "--".
                MetricTile(
                    label = "GPS accuracy",
                    value = state.gpsAccuracy?.let { "${it.toInt()} m" } ?: "--",
                    modifier = Modifier.weight(1f),
                )
                MetricTile(
                    label = "Data points",
                    value = "${state.totalSamples}",
                    modifier = Modifier.weight(1f),
                )
                // A negative level is treated as unknown.
                MetricTile(
                    label = "Battery",
                    value = if (batteryLevel >= 0) "$batteryLevel%" else "--",
                    modifier = Modifier.weight(1f),
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        // Enabled only while recording, so both hazard buttons are disabled when paused and the
        // refusal toast mainly covers calls that reach onMarkHazard in other ways.
        HazardButton(
            enabled = recording,
            tagCount = state.hazardTagCount,
            onMark = markHazard,
        )

        Column(
            modifier = Modifier.padding(vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // One button toggles between pause and resume; its handler, icon and label are
                // chosen from recording on each recomposition.
                OutlinedButton(
                    onClick = if (recording) onPause else onResume,
                    modifier = Modifier
                        .weight(1f)
                        .height(56.dp),
                ) {
                    Icon(
                        if (recording) Icons.Filled.PauseCircle else Icons.Filled.PlayCircle,
                        contentDescription = null,
                    )
                    Spacer(Modifier.size(8.dp))
                    Text(if (recording) "Pause" else "Resume")
                }
                // Stop stays enabled in every status, unlike the hazard buttons.
                Button(
                    onClick = onStop,
                    modifier = Modifier
                        .weight(1f)
                        .height(56.dp),
                ) {
                    Text("Stop")
                }
            }
        }
    }
}

/**
 * The quick hazard capture control. Tapping the main button marks a
 * [HazardType.POTHOLE]; the side button opens a menu with every hazard type.
 * Both buttons are enabled only while [enabled] is true.
 */
@Composable
private fun HazardButton(
    enabled: Boolean,
    tagCount: Int,
    onMark: (HazardType) -> Unit,
) {
    // Menu visibility lives only in this composable and is reset when it leaves composition.
    var menuOpen by remember { mutableStateOf(false) }
    // One colour set is shared by both hazard buttons so they read as a single control.
    val hazardColors = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.error,
        contentColor = MaterialTheme.colorScheme.onError,
    )
    // Fixed 96 dp height; both buttons use fillMaxHeight so they match it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(96.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Primary action: mark a pothole immediately.
        Button(
            onClick = { onMark(HazardType.POTHOLE) },
            enabled = enabled,
            shape = RoundedCornerShape(16.dp),
            colors = hazardColors,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        ) {
            Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(32.dp))
            Spacer(Modifier.size(10.dp))
            Column {
                Text("Mark hazard", style = MaterialTheme.typography.titleLarge)
                Text(
                    if (tagCount == 1) "1 marked" else "$tagCount marked",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Secondary affordance: pick a specific hazard category.
        Box {
            // Opens the menu only; no hazard is marked until an item is chosen.
            Button(
                onClick = { menuOpen = true },
                enabled = enabled,
                shape = RoundedCornerShape(16.dp),
                colors = hazardColors,
                modifier = Modifier
                    .width(64.dp)
                    .fillMaxHeight(),
            ) {
                Text("Hazard")
            }
            // Tapping outside or pressing back closes the menu without marking anything.
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Items follow the enum's declaration order. Each click closes the menu before
                // calling onMark, so the menu is already dismissed when the toast appears.
                HazardType.entries.forEach { type ->
                    DropdownMenuItem(
                        text = { Text(type.label, style = MaterialTheme.typography.titleMedium) },
                        onClick = {
                            menuOpen = false
                            onMark(type)
                        },
                    )
                }
            }
        }
    }
}

/** Resolves the hosting [Activity] from a Compose [Context], unwrapping ContextWrappers. */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
