/*
 * Shows a full-height bottom sheet for editing the default trip capture settings held by
 * SettingsViewModel, with a card that opens a mount quality test dialog. Five settings flows are
 * collected as Compose state, and each dropdown writes its choice back through the matching
 * setter, so what the sheet displays always comes from the view model. A local flag decides
 * whether the test dialog is composed, and a finished test stores its quality as the new default
 * and hands the measured RMS to the caller. A separate helper builds a one-line text summary of a
 * profile.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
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
import com.lorvavan.tayenda.core.model.MountQuality
import com.lorvavan.tayenda.core.model.MountType
import com.lorvavan.tayenda.core.model.RoadSurface
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.VehicleType
import com.lorvavan.tayenda.ui.design.EnumDropdown
import com.lorvavan.tayenda.ui.design.IndustrialCard
import com.lorvavan.tayenda.ui.design.SectionLabel
import com.lorvavan.tayenda.ui.design.prettyEnum

/**
 * Needs the Material3 experimental opt-in for ModalBottomSheet and its state. The two view models
 * default to Hilt-provided instances, and callers can pass their own. onRmsMeasured receives only
 * the RMS value from a completed mount test.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripProfileSheet(
    onDismiss: () -> Unit,
    onRmsMeasured: (Float) -> Unit,
    settingsViewModel: SettingsViewModel = hiltViewModel(),
    mountTestViewModel: MountQualityTestViewModel = hiltViewModel()
) {
    // Skipping the partially expanded state makes the sheet open straight to full height, with no
    // half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Each setting is read through collectAsState. A dropdown change therefore shows up only after
    // the view model emits the new value and the sheet recomposes.
    val vehicleType by settingsViewModel.defaultVehicleType.collectAsState()
    val mountType by settingsViewModel.defaultMountType.collectAsState()
    val mountQuality by settingsViewModel.defaultMountQuality.collectAsState()
    val roadSurface by settingsViewModel.defaultRoadSurface.collectAsState()
    val samplingProfile by settingsViewModel.defaultSamplingProfile.collectAsState()

    // This flag is kept with plain remember, so it survives recomposition but goes back to false
    // whenever this composable leaves the composition.
    var showMountTest by remember { mutableStateOf(false) }

    // The dialog is composed next to the sheet, not inside it, and only while the flag is true.
    if (showMountTest) {
        // On completion the test is cancelled first, then the quality is saved and the RMS is
        // reported, and the dialog is hidden last. onCancel only hides the dialog, so the stored
        // quality stays as it was.
        MountQualityTestDialog(
            onComplete = { quality, rms ->
                mountTestViewModel.cancelTest()
                settingsViewModel.setDefaultMountQuality(quality)
                onRmsMeasured(rms)
                showMountTest = false
            },
            onCancel = { showMountTest = false },
            viewModel = mountTestViewModel
        )
    }

    // Dismissal is passed straight to the caller. The sheet keeps no visibility state of its own,
    // so the caller must stop composing it.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SectionLabel("Trip profile")
            Text("Capture defaults", style = MaterialTheme.typography.titleLarge)
            Text(
                "Saved automatically and used every time you start a trip.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(2.dp))
            // Each dropdown lists every entry of its enum and passes the pick to a setter
            // reference.
            EnumDropdown("Vehicle", VehicleType.entries, vehicleType, settingsViewModel::setDefaultVehicleType)
            EnumDropdown("Mount", MountType.entries, mountType, settingsViewModel::setDefaultMountType)
            // Mount quality can be changed in two ways, here or by the test, and both go through
            // setDefaultMountQuality.
            EnumDropdown("Mount Quality", MountQuality.entries, mountQuality, settingsViewModel::setDefaultMountQuality)
            EnumDropdown("Road Surface", RoadSurface.entries, roadSurface, settingsViewModel::setDefaultRoadSurface)
            EnumDropdown("Sampling", SamplingProfile.entries, samplingProfile, settingsViewModel::setDefaultSamplingProfile)

            // Mount quality test
            IndustrialCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { showMountTest = true },
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.GraphicEq, null, tint = MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.size(10.dp))
                        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text("Test mount quality", style = MaterialTheme.typography.titleMedium)
                            // This text reads the collected mountQuality, so it updates once a
                            // completed test has saved a new value.
                            Text(
                                "Current: ${prettyEnum(mountQuality.name)}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowForwardIos,
                        null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

/**
 * Joins the pretty-printed names of vehicle, mount and sampling profile, in that order, with " · "
 * between them. Mount quality and road surface are not part of the summary.
 */
fun tripProfileSummary(
    vehicleType: VehicleType,
    mountType: MountType,
    samplingProfile: SamplingProfile
) = "${prettyEnum(vehicleType.name)} · ${prettyEnum(mountType.name)} · ${prettyEnum(samplingProfile.name)}"
