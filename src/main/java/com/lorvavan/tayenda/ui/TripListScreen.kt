/*
 * Renders a scrolling list of recorded trips, each as a clickable card with its start time, fixed
 * description text and an upload-status pill. The caller supplies the trips and three callbacks:
 * opening a trip, retrying one trip's upload by id, and retrying every failed upload at once. The
 * list runs in order: header, an optional batch-retry button, one card per trip, an empty-state
 * card, then bottom spacing. Every value here comes from the parameters, so the screen holds no
 * state of its own and redraws from whatever list it is given.
 */
package com.lorvavan.tayenda.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvavan.tayenda.core.model.Trip
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.ui.design.AmberAccent
import com.lorvavan.tayenda.ui.design.ErrorRed
import com.lorvavan.tayenda.ui.design.MetricPill
import com.lorvavan.tayenda.ui.design.PineGlow
import com.lorvavan.tayenda.ui.design.RouteGlyphCard
import com.lorvavan.tayenda.ui.design.Teal400
import com.lorvavan.tayenda.ui.design.Teal600
import com.lorvavan.tayenda.ui.design.Zinc400
import com.lorvavan.tayenda.ui.design.Zinc500
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun TripListScreen(
    trips: List<Trip>,
    onTripClick: (Trip) -> Unit,
    onRetryUpload: (String) -> Unit,
    onRetryAllFailed: () -> Unit
) {
    // Recreated on each recomposition with the device's default locale and time zone, so month
    // names and hours follow device settings; for example, a start time of 0 in a UTC zone formats
    // as "Jan 01, 1970 · 00:00".
    val formatter = SimpleDateFormat("MMM dd, yyyy · HH:mm", Locale.getDefault())
    // Computed once per composition and false for an empty list, so the batch-retry button never
    // shows when there are no trips.
    val hasFailed = trips.any { it.uploadStatus == UploadStatus.FAILED }

    LazyColumn(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Text(
                text = "Trips",
                style = MaterialTheme.typography.headlineSmall.copy(
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.5).sp
                )
            )
        }

        // The batch callback takes no arguments, so the caller decides which trips count as failed
        // and get retried.
        if (hasFailed) {
            item {
                OutlinedButton(
                    onClick = onRetryAllFailed,
                    modifier = Modifier.fillMaxWidth(),
                    content = { Text("Retry All Failed") }
                )
            }
        }

        // Keying by id ties each card's lazy-list slot to its trip across reorders; ids must be
        // unique within the list, because Compose rejects duplicate keys in a LazyColumn.
        items(trips, key = { it.id }) { trip ->
            RouteGlyphCard(
                modifier = Modifier.fillMaxWidth(),
                onClick = { onTripClick(trip) }
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // A 4 by 64 dp stripe with the same fixed five-colour gradient on every card,
                    // whatever the trip's status.
                    Box(
                        modifier = Modifier
                            .width(4.dp)
                            .height(64.dp)
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        Teal600,
                                        Teal400,
                                        PineGlow,
                                        AmberAccent,
                                        ErrorRed
                                    )
                                )
                            )
                    )

                    Spacer(Modifier.width(14.dp))

                    // Weight 1 gives this column all width left over after the stripe, the spacer
                    // and the pill, which keeps the pill at the right edge.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // startedAt goes straight into Date(long), so it is read as milliseconds
                        // since the epoch.
                        Text(
                            text = formatter.format(Date(trip.startedAt)),
                            style = MaterialTheme.typography.labelLarge,
                            color = Zinc500
                        )

                        Text(
                            text = if (trip.uploadStatus == UploadStatus.UPLOADED) "Trip uploaded" else "Trip not uploaded",
                            style = MaterialTheme.typography.bodyLarge.copy(
                                fontWeight = FontWeight.Medium
                            )
                        )

                        Text(
                            text = "Uploads only after trip end",
                            style = MaterialTheme.typography.bodySmall,
                            color = Zinc400
                        )
                    }

                    UploadStatusPill(trip.uploadStatus)
                }

                // Only failed trips get a per-card retry button, and it passes the trip's id
                // rather than the whole trip.
                if (trip.uploadStatus == UploadStatus.FAILED) {
                    Spacer(Modifier.height(10.dp))
                    OutlinedButton(
                        onClick = { onRetryUpload(trip.id) },
                        modifier = Modifier.fillMaxWidth(),
                        content = { Text("Retry Upload") }
                    )
                }
            }
        }

        // Shown after the header and before the trailing spacer, and only when no trip cards were
        // emitted.
        if (trips.isEmpty()) {
            item {
                RouteGlyphCard(
                    modifier = Modifier.fillMaxWidth(),
                    content = {
                        Text(
                            text = "No trips recorded yet",
                            style = MaterialTheme.typography.bodyMedium,
                            color = Zinc400
                        )
                    }
                )
            }
        }

        // Leaves 32 dp of space after the last item so it does not sit against the bottom edge.
        item {
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * Maps an upload status to a label and colour and draws them as a pill on each trip card.
 */
@Composable
internal fun UploadStatusPill(status: UploadStatus) {
    // The when is exhaustive over the enum, so a new UploadStatus value will not compile until it
    // gets a label and colour here; Uploading and Pending share the primary colour.
    val (label, textColor) = when (status) {
        UploadStatus.UPLOADED -> "Uploaded" to MaterialTheme.colorScheme.tertiary
        UploadStatus.UPLOADING -> "Uploading" to MaterialTheme.colorScheme.primary
        UploadStatus.PENDING -> "Pending" to MaterialTheme.colorScheme.primary
        UploadStatus.FAILED -> "Failed" to MaterialTheme.colorScheme.error
    }

    // The background reuses the text colour at 14% opacity, so every status gets a tinted fill
    // that matches its label.
    MetricPill(
        label = label,
        contentColor = textColor,
        containerColor = textColor.copy(alpha = 0.14f)
    )
}
