/*
 * Renders the detail view for one recorded trip, or a not-found notice when no trip is passed in.
 * With a trip, it lays out a scrolling column: a header with a shortened id and a colour-coded
 * upload status, distance and duration cards, a metadata list built from MetadataRow, an optional
 * last-error card, and upload controls. Distance, duration, speed and byte counts are formatted by
 * the design helpers. The screen keeps no state of its own beyond the scroll position. Both
 * callbacks receive the trip id, and isActive only decides whether deletion is enabled.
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
import androidx.compose.material.icons.filled.Route
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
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
import com.lorvavan.tayenda.ui.design.MetricPill
import com.lorvavan.tayenda.ui.design.SectionLabel
import com.lorvavan.tayenda.ui.design.formatBytesShort
import com.lorvavan.tayenda.ui.design.formatDistanceKm
import com.lorvavan.tayenda.ui.design.formatDuration
import com.lorvavan.tayenda.ui.design.formatSpeedKmh
import java.util.Locale

@Composable
fun TripDetailsScreen(
    trip: Trip?,
    isActive: Boolean,
    onRetryUpload: (String) -> Unit,
    onDeleteTrip: (String) -> Unit,
) {
    // A null trip short-circuits to a static message with no scrolling and no buttons, and the
    // return keeps the rest of the body from running without a trip.
    if (trip == null) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Trip not found", style = MaterialTheme.typography.headlineMedium)
            Text(
                "The selected trip may have been deleted or the local database has not loaded yet.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        return
    }

    // rememberScrollState keeps the scroll offset across recompositions, so the long content can
    // be scrolled on small screens without jumping back to the top.
    Column(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionLabel("Trip Overview")
            // Shows only the first eight characters of the id, or the whole id if it is shorter.
            // Locale.ROOT keeps upper-casing the same on every device locale, for example avoiding
            // Turkish dotted capitals.
            Text(
                text = trip.id.take(8).uppercase(Locale.ROOT),
                style = MaterialTheme.typography.headlineLarge,
            )
            // Both when expressions have no else branch, so as expressions they must name every
            // UploadStatus entry. A new status would stop this from compiling until it gets a
            // colour. PENDING and UPLOADING share the primary colour.
            MetricPill(
                label = trip.uploadStatus.name,
                contentColor = when (trip.uploadStatus) {
                    UploadStatus.UPLOADED -> MaterialTheme.colorScheme.tertiary
                    UploadStatus.FAILED -> MaterialTheme.colorScheme.error
                    UploadStatus.PENDING,
                    UploadStatus.UPLOADING,
                    -> MaterialTheme.colorScheme.primary
                },
                containerColor = when (trip.uploadStatus) {
                    // Uploaded and in-progress states use a faint tint of their text colour as the
                    // background, while failures use the theme's error container.
                    UploadStatus.UPLOADED -> MaterialTheme.colorScheme.tertiary.copy(alpha = 0.14f)
                    UploadStatus.FAILED -> MaterialTheme.colorScheme.errorContainer
                    UploadStatus.PENDING,
                    UploadStatus.UPLOADING,
                    -> MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                },
            )
        }

        // Equal weights split the row into two cards of the same width, whatever the length of
        // their text.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            IndustrialCard(
                modifier = Modifier.weight(1f),
                containerColor = MaterialTheme.colorScheme.surface,
            ) {
                SectionLabel("Distance")
                Spacer(Modifier.height(8.dp))
                Text(formatDistanceKm(trip.totalDistance), style = MaterialTheme.typography.displaySmall)
            }
            IndustrialCard(
                modifier = Modifier.weight(1f),
                containerColor = MaterialTheme.colorScheme.surface,
            ) {
                SectionLabel("Duration")
                Spacer(Modifier.height(8.dp))
                Text(
                    formatDuration(trip.startedAt, trip.endedAt),
                    style = MaterialTheme.typography.displaySmall,
                )
            }
        }

        IndustrialCard(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)) {
            SectionLabel("Trip Metadata")
            Spacer(Modifier.height(12.dp))
            MetadataRow("Mount", trip.mountType.name)
            // Rounds the RMS to three decimals, so 0.04567 becomes 0.046. Format without a locale
            // uses the device default, so the decimal separator may be a comma.
            MetadataRow("Mount quality", "${trip.mountQuality.name} • RMS ${"%.3f".format(trip.mountQualityRms)}")
            MetadataRow("Vehicle", trip.vehicleType.name)
            MetadataRow("Surface", trip.roadSurface.name)
            MetadataRow("Sampling", trip.samplingProfile.name)
            MetadataRow("Samples", trip.totalSamples.toString())
            MetadataRow("Hazards marked", trip.hazardTagCount.toString())
            MetadataRow("Average speed", formatSpeedKmh(trip.avgSpeed))
            MetadataRow("Max speed", formatSpeedKmh(trip.maxSpeed))
            MetadataRow("Payload", formatBytesShort(trip.fileSizeBytes))
        }

        // The card appears only when lastError is non-null. An empty message still produces the
        // card, with blank text.
        trip.lastError?.let { error ->
            IndustrialCard(containerColor = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.5f)) {
                SectionLabel("Last upload error")
                Spacer(Modifier.height(8.dp))
                Text(error, style = MaterialTheme.typography.bodyMedium)
            }
        }

        IndustrialCard(containerColor = MaterialTheme.colorScheme.surface) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // A null content description marks the icon as decorative, so accessibility
                    // services skip it.
                    Icon(Icons.Default.Route, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.size(8.dp))
                    Text("Upload Controls", style = MaterialTheme.typography.titleLarge)
                }
            }

            Spacer(Modifier.height(16.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Uploading is only offered for finished trips that are not uploaded yet
                if (trip.state == TripState.COMPLETED && trip.uploadStatus != UploadStatus.UPLOADED) {
                    Button(
                        onClick = { onRetryUpload(trip.id) },
                        modifier = Modifier.weight(1f),
                    ) {
                        Text("Upload Now")
                    }
                }

                // Both buttons carry weight 1f. With the upload button shown they share the row
                // equally, and without it the delete button takes the full width. Deletion is
                // disabled while isActive is true.
                OutlinedButton(
                    onClick = { onDeleteTrip(trip.id) },
                    modifier = Modifier.weight(1f),
                    enabled = !isActive,
                ) {
                    Text("Delete Trip")
                }
            }
        }

        // Extra space after the last card, so it does not sit flush against the bottom edge when
        // scrolled to the end.
        Spacer(Modifier.height(12.dp))
    }
}

/**
 * One label-value line of the metadata card. SpaceBetween pushes the label to the left edge and
 * the value to the right, and the bottom padding spaces consecutive rows 10dp apart.
 */
@Composable
private fun MetadataRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            text = value,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
