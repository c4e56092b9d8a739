/*
 * Shows a modal dialog that runs a mount stability test through MountQualityTestViewModel and
 * reports its outcome to the caller. The composable collects the view model's state flow and
 * starts the test once when it enters composition. It then renders one of three states, Idle,
 * Testing or Complete, in the status pill, the icon and headline box, and the detail area below.
 * Only the Complete state adds a confirm button, which passes the quality and the RMS value to
 * onComplete.
 */
package com.lorvavan.tayenda.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvavan.tayenda.core.model.MountQuality
import com.lorvavan.tayenda.ui.design.MetricPill

/**
 * onComplete receives the rated MountQuality and the RMS acceleration shown in the dialog. The
 * default viewModel comes from hiltViewModel, so it is scoped to the nearest ViewModelStoreOwner
 * and outlives recomposition.
 */
@Composable
fun MountQualityTestDialog(
    onComplete: (MountQuality, Float) -> Unit,
    onCancel: () -> Unit,
    viewModel: MountQualityTestViewModel = hiltViewModel(),
) {
    // Because of the delegate, every read of state fetches the latest emission. The branches below
    // that need a smart cast therefore copy it into a local val first.
    val state by viewModel.state.collectAsState()

    // The Unit key never changes, so startTest runs once for each time the dialog enters
    // composition. If the composition is recreated, for example after a configuration change,
    // while the view model survives, startTest is called again on that same view model.
    LaunchedEffect(Unit) {
        viewModel.startTest()
    }

    // The empty onDismissRequest means back presses and taps outside the dialog do nothing. The
    // dialog only leaves through Cancel or through the caller reacting to onComplete.
    AlertDialog(
        onDismissRequest = {},
        title = { Text("Mount Quality Test") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
                Surface(
                    shape = RoundedCornerShape(20.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("STABILITY_VECTOR_XYZ", style = MaterialTheme.typography.titleMedium)
                            // These when expressions have no else branch, so they rely on
                            // MountQualityTestState being closed. Testing and Complete are matched
                            // with is because they carry data, while Idle is matched as a single
                            // object. A new state type would break compilation here and in every
                            // other when over state.
                            MetricPill(
                                label = when (state) {
                                    is MountQualityTestState.Testing -> "Streaming"
                                    is MountQualityTestState.Complete -> "Ready"
                                    MountQualityTestState.Idle -> "Idle"
                                },
                                contentColor = MaterialTheme.colorScheme.tertiary,
                                containerColor = MaterialTheme.colorScheme.tertiary.copy(alpha = 0.14f),
                            )
                        }

                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(148.dp)
                                .background(
                                    color = MaterialTheme.colorScheme.surface,
                                    shape = RoundedCornerShape(16.dp),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // The check mark appears only once a result exists. Idle and
                                // Testing both show the waveform icon.
                                Icon(
                                    imageVector = if (state is MountQualityTestState.Complete) Icons.Default.CheckCircle else Icons.Default.GraphicEq,
                                    contentDescription = null,
                                    modifier = Modifier.size(34.dp),
                                    tint = MaterialTheme.colorScheme.primary,
                                )
                                // The headline and the hint below follow the same three-way
                                // mapping as the pill, so all three must be updated together when
                                // a state is added.
                                Text(
                                    text = when (state) {
                                        is MountQualityTestState.Testing -> "Capturing stillness profile"
                                        is MountQualityTestState.Complete -> "Validation complete"
                                        MountQualityTestState.Idle -> "Awaiting input"
                                    },
                                    style = MaterialTheme.typography.titleMedium,
                                )
                                Text(
                                    text = when (state) {
                                        is MountQualityTestState.Testing -> "Keep the phone and vehicle as still as possible."
                                        is MountQualityTestState.Complete -> "Review the result and continue into the recorder."
                                        MountQualityTestState.Idle -> "Apply light pressure and begin the calibration pass."
                                    },
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }

                        // Binding state to currentState gives a stable local value. That lets
                        // currentState.progress and currentState.result compile through smart
                        // casts, which the delegated state property cannot provide.
                        when (val currentState = state) {
                            is MountQualityTestState.Testing -> {
                                // The lambda form reads progress during drawing, and the indicator
                                // treats it as a fraction where 0 is empty and 1 is full.
                                LinearProgressIndicator(
                                    progress = { currentState.progress },
                                    modifier = Modifier.fillMaxWidth(),
                                )
                                // The percentage truncates rather than rounds. For example, 0.427
                                // becomes 42.7 and then "42%", and only a progress of exactly 1.0
                                // shows "100%".
                                Text(
                                    text = "${(currentState.progress * 100).toInt()}%",
                                    style = MaterialTheme.typography.labelLarge,
                                )
                            }
                            is MountQualityTestState.Complete -> {
                                // result is destructured as a pair of quality and RMS value. The
                                // confirm button reads the same two parts as first and second.
                                val (quality, rmsValue) = currentState.result
                                // The label is the raw enum name, such as "POOR". The colour pairs
                                // map GOOD to tertiary, OK to primary, and POOR to error on
                                // errorContainer. UNKNOWN falls back to neutral surface colours so
                                // it does not look like a pass or a failure.
                                MetricPill(
                                    label = quality.name,
                                    contentColor = when (quality) {
                                        MountQuality.GOOD -> MaterialTheme.colorScheme.tertiary
                                        MountQuality.OK -> MaterialTheme.colorScheme.primary
                                        MountQuality.POOR -> MaterialTheme.colorScheme.error
                                        MountQuality.UNKNOWN -> MaterialTheme.colorScheme.onSurfaceVariant
                                    },
                                    containerColor = when (quality) {
                                        MountQuality.GOOD -> MaterialTheme.colorScheme.tertiary.copy(alpha = 0.14f)
                                        MountQuality.OK -> MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                                        MountQuality.POOR -> MaterialTheme.colorScheme.errorContainer
                                        MountQuality.UNKNOWN -> MaterialTheme.colorScheme.surface
                                    },
                                )
                                // The RMS value is shown with three decimals, so 0.04567 becomes
                                // "0.046". The format uses the default locale, so some devices
                                // show a comma as the decimal separator. The escape is the
                                // superscript two in m/s².
                                Text(
                                    text = "RMS ${"%.3f".format(rmsValue)} m/s\u00b2",
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                            // Before the view model reports progress, this branch gives pressure
                            // and stillness instructions in place of a progress bar or result.
                            MountQualityTestState.Idle -> {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Icon(
                                        Icons.Default.TouchApp,
                                        contentDescription = null,
                                        tint = MaterialTheme.colorScheme.primary,
                                    )
                                    Text(
                                        text = "Apply firm pressure and keep the mount steady for a 5 second calibration pass.",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            val current = state
            if (current is MountQualityTestState.Complete) {
                // The button exists only while the state is Complete, and it captures the current
                // result at composition time. It does not call the view model; the caller decides
                // what to do with the values.
                Button(onClick = { onComplete(current.result.first, current.result.second) }) { Text("Save Result & Start Recording") }
            }
        },
        dismissButton = {
            TextButton(onClick = {
                viewModel.cancelTest()
                onCancel()
            }) {
                // Cancel is shown in every state and is the only way out before a result exists.
                // Its click calls cancelTest before onCancel, so the view model is told to stop
                // while the dialog is still composed.
                Text("Cancel")
            }
        },
    )
}
