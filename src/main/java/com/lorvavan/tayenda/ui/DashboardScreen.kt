/*
 * Renders the data collector's home dashboard as a single scrolling Compose list. The caller
 * supplies trips, upload counts, recorder state and battery level, and every total shown is
 * recomputed from these on each recomposition. The default vehicle, mount and sampling choices are
 * the only values read from a view model, and they refresh the trip-profile card when they change.
 * Starting a trip, opening history and opening uploads are passed back to the caller as callbacks.
 * The only local state is a flag that shows the profile sheet, which reports RMS readings through
 * onRmsMeasured.
 */
package com.lorvavan.tayenda.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.BatteryFull
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvavan.tayenda.core.model.Trip
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.platform.recording.RecorderState
import com.lorvavan.tayenda.ui.design.IndustrialCard
import com.lorvavan.tayenda.ui.design.MetricTile
import com.lorvavan.tayenda.ui.design.SectionLabel
import com.lorvavan.tayenda.ui.design.StatusDot
import com.lorvavan.tayenda.ui.design.formatBytesShort
import com.lorvavan.tayenda.ui.design.formatDistanceKm
import com.lorvavan.tayenda.ui.design.formatSpeedKmh

/**
 * Stateless apart from the sheet flag: the same inputs always give the same layout. A negative
 * batteryLevel means the level is unknown. The order of trips decides which five appear under
 * recent logs. settingsViewModel defaults to the Hilt-scoped instance but can be passed in
 * directly.
 */
@Composable
fun DashboardScreen(
    trips: List<Trip>,
    uploadSummary: UploadSummary,
    recorderState: RecorderState,
    batteryLevel: Int,
    onStartTrip: () -> Unit,
    onOpenHistory: () -> Unit,
    onOpenUploads: () -> Unit,
    onRmsMeasured: (Float) -> Unit,
    settingsViewModel: SettingsViewModel = hiltViewModel(),
) {
    // collectAsState with no initial value is only defined for StateFlow, so each of these three
    // has a current value from the first frame. An emission recomposes the screen and the profile
    // summary text.
    val defaultVehicleType by settingsViewModel.defaultVehicleType.collectAsState()
    val defaultMountType by settingsViewModel.defaultMountType.collectAsState()
    val defaultSamplingProfile by settingsViewModel.defaultSamplingProfile.collectAsState()
    // With no trips the bar is drawn full rather than dividing by zero. For example, 3 uploaded of
    // 4 total gives 0.75.
    val uploadProgress = if (uploadSummary.totalTrips == 0) {
        1f
    } else {
        uploadSummary.uploadedTrips.toFloat() / uploadSummary.totalTrips.toFloat()
    }
    // Counts every trip not yet uploaded, failed ones included, so 2 pending + 1 uploading + 1
    // failed shows "4 to sync". The same count is reused in the upload health card.
    val uploadQueue = uploadSummary.pendingTrips + uploadSummary.uploadingTrips + uploadSummary.failedTrips
    // Each distance is summed as a Double and narrowed once at the end. This limits the rounding
    // drift of adding many Floats together.
    val distanceMeters = trips.sumOf { it.totalDistance.toDouble() }.toFloat()
    // Unfinished trips count as zero duration; negative spans are clamped
    val durationMs = trips.sumOf { ((it.endedAt ?: it.startedAt) - it.startedAt).coerceAtLeast(0L) }
    // Converts milliseconds to hours. For example, 5,400,000 ms / 3,600,000 gives 1.5, later shown
    // as "1.5 hrs".
    val collectionHours = durationMs / 3_600_000f
    // A trip is treated as current only while the recorder reports active. A trip object left in
    // an idle recorder state is ignored. This single value drives the status dot, the status text
    // and the main button label.
    val currentTrip = recorderState.trip.takeIf { recorderState.isActive }
    // A missing speed reading is shown as zero in the empty-state hint.
    val currentSpeedMps = recorderState.currentSpeedMps ?: 0f
    // Takes the first five in the order given and does no sorting here. The caller's ordering
    // decides what counts as recent.
    val recentTrips = trips.take(5)

    // remember keeps the flag across recompositions only. It is not saved state, so a
    // configuration change closes the sheet.
    var showProfileSheet by remember { mutableStateOf(false) }

    // The sheet is composed outside the list and stays up until its onDismiss clears the flag. RMS
    // values measured inside it go straight to the caller.
    if (showProfileSheet) {
        TripProfileSheet(
            onDismiss = { showProfileSheet = false },
            onRmsMeasured = onRmsMeasured,
        )
    }

    // Each block below is a separate lazy item, so the spacing applies between sections and
    // between the individual recent-trip cards.
    LazyColumn(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.Menu,
                        contentDescription = "Menu",
                    )
                    Spacer(Modifier.size(10.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text("Collector HUD", style = MaterialTheme.typography.titleMedium)
                        Text(
                            text = "Tayenda Telemetry",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // The icon and tint are fixed whatever batteryLevel is. The actual level appears
                // only in the Battery metric tile.
                Icon(
                    imageVector = Icons.Default.BatteryFull,
                    contentDescription = "Battery level",
                    tint = ColorSuccess,
                )
            }
        }

        item {
            IndustrialCard(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Green or active styling follows currentTrip, not recorderState.isActive
                        // directly. Both agree because currentTrip is null whenever the recorder
                        // is inactive.
                        StatusDot(active = currentTrip != null)
                        Spacer(Modifier.size(8.dp))
                        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text(
                                text = if (currentTrip != null) "Recording" else "Idle",
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // Shows at most the first eight characters of the trip id,
                            // upper-cased. A shorter id is shown whole.
                            Text(
                                text = currentTrip?.let { "Active trip ${it.id.take(8).uppercase()}" }
                                    ?: "Ready for field capture",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    Text(
                        text = "$uploadQueue to sync",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        item {
            // The same callback runs whether or not a trip is active. Only the label changes, so
            // the caller must decide between starting a new trip and reopening the running one.
            Button(
                onClick = onStartTrip,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(88.dp),
                shape = RoundedCornerShape(12.dp),
            ) {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                )
                Spacer(Modifier.size(10.dp))
                Text(
                    text = if (currentTrip != null) "Open recorder" else "Start trip",
                    style = MaterialTheme.typography.headlineMedium,
                )
            }
        }

        item {
            // The clickable modifier covers the whole card, so a tap anywhere on it sets the flag
            // that composes the profile sheet above.
            IndustrialCard(modifier = Modifier.fillMaxWidth().clickable { showProfileSheet = true }) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight lets the summary text take the remaining width. This keeps the
                    // trailing arrow icon visible when the summary is long.
                    Row(
                        modifier = Modifier.weight(1f),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Tune,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                        Spacer(Modifier.size(8.dp))
                        Text(
                            text = "Trip profile: ${tripProfileSummary(defaultVehicleType, defaultMountType, defaultSamplingProfile)}",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowForwardIos,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        item {
            IndustrialCard(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        SectionLabel("Upload health")
                        Text(
                            text = "$uploadQueue files · ${formatBytesShort(uploadSummary.bytesPending)} pending",
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                    TextButton(onClick = onOpenUploads) {
                        Text("Queue")
                        Icon(Icons.Default.ChevronRight, contentDescription = null)
                    }
                }
                Spacer(Modifier.height(10.dp))
                // The lambda form of progress is read during drawing. A new uploadProgress value
                // redraws the bar without recomposing the card content.
                LinearProgressIndicator(
                    progress = { uploadProgress },
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.primary,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant,
                )
            }
        }

        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                MetricTile(
                    label = "Distance",
                    value = formatDistanceKm(distanceMeters),
                    modifier = Modifier.weight(1f),
                )
                MetricTile(
                    label = "Collection",
                    value = "%.1f hrs".format(collectionHours),
                    modifier = Modifier.weight(1f),
                )
                MetricTile(
                    label = "Battery",
                    value = if (batteryLevel >= 0) "$batteryLevel%" else "--",
                    modifier = Modifier.weight(1f),
                )
            }
        }

        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Recent logs", style = MaterialTheme.typography.titleLarge)
                TextButton(onClick = onOpenHistory) {
                    Text("View all")
                    Icon(Icons.Default.ChevronRight, contentDescription = null)
                }
            }
        }

        // The trip id is the item key, so ids must be unique within the list or LazyColumn throws.
        // Stable keys also keep each card's state attached to its trip when the list reorders.
        items(recentTrips, key = { it.id }) { trip ->
            IndustrialCard(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(formatTripStamp(trip.startedAt), style = MaterialTheme.typography.titleMedium)
                        // Conditions are checked in order and the first match wins. A trip with
                        // lastError shows "Failed" even while still open. An open trip without an
                        // error shows "Active" whatever its upload status. A finished trip shows
                        // "Upload complete" only for UPLOADED, and every other status reads
                        // "Upload pending".
                        Text(
                            text = if (trip.lastError != null) "Failed" else if (trip.endedAt == null) "Active"
                                else if (trip.uploadStatus == UploadStatus.UPLOADED) "Upload complete" else "Upload pending",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            formatDistanceKm(trip.totalDistance),
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.primary,
                        )
                        Text(
                            formatBytesShort(trip.fileSizeBytes),
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }

        // This appears only when the input list is empty, which also means no recent-trip cards
        // were emitted above. It is the one place the live speed from the recorder is shown.
        if (trips.isEmpty()) {
            item {
                IndustrialCard(modifier = Modifier.fillMaxWidth()) {
                    Text("No trip logs yet", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = "Tap Start trip above to begin recording with your saved profile. "
                            + "Live speed: ${formatSpeedKmh(currentSpeedMps)}.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }

        // The text is fixed and always shown last, whatever the trips or recorder state.
        item {
            IndustrialCard(modifier = Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("What data is collected", style = MaterialTheme.typography.labelLarge)
                    Text(
                        text = "• GPS: latitude, longitude, speed, altitude, timestamp\n" +
                            "• Device motion in g units, 4 spectral bands for jerk classification\n" +
                            "• Speed context used by the built-in anomaly engine\n" +
                            "• On-device FFT spectral analysis classifies road roughness\n" +
                            "• Trip profiles (vehicle, mount, sampling) applied automatically",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
