/*
 * Shows the sync screen for recorded trips. From the full trip list it derives the upload queue
 * (completed trips not yet UPLOADED) and the first trip marked UPLOADING. It then shows summary
 * tiles, a retry-all button and one QueueRow per queued trip. Retry actions go up through the two
 * callbacks, and each row gets a lambda bound to its own trip id. The summary object and the trip
 * list are read separately, so tiles and queue come from whatever the caller passes in.
 */
package com.lorvavan.tayenda.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorvavan.tayenda.core.model.Trip
import com.lorvavan.tayenda.core.model.TripState
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.ui.design.IndustrialCard
import com.lorvavan.tayenda.ui.design.MetricTile
import com.lorvavan.tayenda.ui.design.SectionLabel
import com.lorvavan.tayenda.ui.design.formatBytesShort
import com.lorvavan.tayenda.ui.design.prettyEnum

@Composable
fun UploadStatusScreen(
    summary: UploadSummary,
    trips: List<Trip>,
    onRetryAll: () -> Unit,
    onRetryTrip: (String) -> Unit,
) {
    // Finished trips that have not reached the server yet
    val queuedTrips =
        trips.filter { it.state == TripState.COMPLETED && it.uploadStatus != UploadStatus.UPLOADED }
    // Only the first UPLOADING trip is picked, so with several concurrent uploads only one appears
    // in the header and progress block. A completed trip that is uploading also stays in
    // queuedTrips and shows again below as an "In progress" row.
    val activeTrip = trips.firstOrNull { it.uploadStatus == UploadStatus.UPLOADING }

    Column(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(2.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            MetricTile("Remaining to sync", formatBytesShort(summary.bytesPending), Modifier.weight(1f))
            // Driven by summary.uploadingTrips rather than activeTrip, so this tile and the
            // uploading header can disagree if summary and trips are out of step.
            MetricTile("Network", if (summary.uploadingTrips > 0) "Active" else "Idle", Modifier.weight(1f))
        }
        Button(onClick = onRetryAll, modifier = Modifier.fillMaxWidth()) {
            Text("Retry all uploads")
        }
        IndustrialCard(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    SectionLabel("Current queue")
                    // Counts every completed trip whose status is not UPLOADED, including one
                    // being uploaded right now.
                    Text("${queuedTrips.size} pending records", style = MaterialTheme.typography.titleLarge)
                }
                if (activeTrip != null) {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.CloudSync,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary
                        )
                        Spacer(Modifier.size(8.dp))
                        // take(8) leaves shorter ids whole, and unlike QueueRow the id is not
                        // uppercased, so "ab12cd34" here appears as "Trip AB12CD34" in its row.
                        Text("Uploading ${activeTrip.id.take(8)}", style = MaterialTheme.typography.labelLarge)
                    }
                }
            }
            if (activeTrip != null) {
                Spacer(Modifier.height(14.dp))
                // No progress value is passed, so the bar animates indeterminately, and the label
                // below gives the trip's whole file size, not bytes already sent.
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.primary,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "Uploading ${formatBytesShort(activeTrip.fileSizeBytes)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            Spacer(Modifier.height(14.dp))
            // Dividers go only before the second and later rows, so three queued trips get two
            // dividers. Each row also pads 10dp beneath itself.
            queuedTrips.forEachIndexed { index, trip ->
                if (index > 0) {
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.outlineVariant
                    )
                    Spacer(Modifier.height(10.dp))
                }
                // The lambda captures this trip's id, so onRetryTrip receives the id of the row
                // that was tapped.
                QueueRow(trip, onRetry = { onRetryTrip(trip.id) })
            }
            // Shown only when the filter left nothing, which includes an empty trip list or one
            // with no completed trips.
            if (queuedTrips.isEmpty()) {
                Text(
                    "All recorded trips are already synced.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        Spacer(Modifier.height(12.dp))
    }
}

@Composable
private fun QueueRow(trip: Trip, onRetry: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column the width left after the trailing button or badge, so
        // long error text wraps instead of pushing the button off the row.
        Column(modifier = Modifier.weight(1f).padding(end = 8.dp), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
            val shortId = trip.id.take(8).uppercase()
            Text("Trip $shortId", style = MaterialTheme.typography.titleMedium)
            // The status line shows the formatted file size and the enum name passed through
            // prettyEnum.
            Text(
                "${formatBytesShort(trip.fileSizeBytes)} · ${prettyEnum(trip.uploadStatus.name)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // The error line appears only when lastError is non-null. It is red only for FAILED;
            // any other status shows the same message in the muted colour.
            trip.lastError?.let {
                Text(
                    it,
                    color = if (trip.uploadStatus == UploadStatus.FAILED) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // Only FAILED and PENDING rows offer a per-trip retry. Every other status that reaches
        // this screen (UPLOADED trips are filtered out upstream) shows the in-progress badge
        // instead.
        if (trip.uploadStatus == UploadStatus.FAILED || trip.uploadStatus == UploadStatus.PENDING) {
            OutlinedButton(onClick = onRetry) {
                Text("Retry")
            }
        } else {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Icon(imageVector = Icons.Default.CloudSync, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.size(6.dp))
                Text("In progress", style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}
