/*
 * Draws one trip as a list row, with the trip's details on the left and its status on the right.
 * The class is itself a composable function value, so a caller builds it from a trip, a date
 * formatter and a retry callback and then invokes it inside composition. The left column holds a
 * short id title, the start time and a summary line. The right column holds a status pill, a retry
 * button that can appear or not, and a chevron.
 */
package com.lorvavan.tayenda.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorvavan.tayenda.core.model.Trip
import com.lorvavan.tayenda.core.model.TripState
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.ui.design.MetricPill
import com.lorvavan.tayenda.ui.design.formatBytesShort
import com.lorvavan.tayenda.ui.design.formatDistanceKm
import com.lorvavan.tayenda.ui.design.formatDuration
import com.lorvavan.tayenda.ui.design.prettyEnum
import java.text.SimpleDateFormat
import java.util.Date

class TripRowContent(
    private val trip: Trip,
    private val dateFormatter: SimpleDateFormat,
    private val onRetryUpload: (String) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the right column take the width it needs, and this column fills
            // whatever width is left.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // take(8) keeps at most the first eight characters, and shorter ids are shown
                // whole, so "a1b2c3d4e5" becomes "Trip A1B2C3D4".
                Text(
                    "Trip ${trip.id.take(8).uppercase()}",
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    dateFormatter.format(Date(trip.startedAt)),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The hazard part is added only when the count is above zero, so 3 adds " · 3
                // hazards" and 0 adds nothing.
                Text(
                    "${formatDistanceKm(trip.totalDistance)} · ${prettyEnum(trip.vehicleType.name)} · ${
                        formatDuration(trip.startedAt, trip.endedAt)
                    } · ${formatBytesShort(trip.fileSizeBytes)}${
                        if (trip.hazardTagCount > 0) " · ${trip.hazardTagCount} hazards" else ""
                    }",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.End,
            ) {
                // Every state other than COMPLETED shows the "Recording" pill in place of the
                // upload status.
                if (trip.state == TripState.COMPLETED) {
                    UploadStatusPill(trip.uploadStatus)
                } else {
                    MetricPill(
                        label = "Recording",
                        contentColor = MaterialTheme.colorScheme.tertiary,
                        containerColor = MaterialTheme.colorScheme.tertiary.copy(alpha = 0.14f),
                    )
                }
                // This check is separate from the state check above, so the retry button shows
                // whenever the upload has FAILED, whatever the trip state.
                if (trip.uploadStatus == UploadStatus.FAILED) {
                    // The click lambda is remembered with the callback and the trip as keys, so it
                    // is rebuilt only when one of them changes and always passes the current trip
                    // id.
                    TextButton(onClick = remember(onRetryUpload, trip) { { onRetryUpload(trip.id) } }) {
                        RetryButtonLabel()
                    }
                }
                // The chevron is only decoration, so a null contentDescription makes accessibility
                // services skip it.
                Icon(
                    Icons.AutoMirrored.Filled.ArrowForwardIos,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
