package com.lorvavan.tayenda.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvavan.tayenda.ui.design.IndustrialCard
import com.lorvavan.tayenda.ui.design.SectionLabel
import com.lorvavan.tayenda.ui.design.prettyEnum

/**
 * The recorder route before a trip: shows the saved profile, measures the mount and starts a trip
 * with that profile.
 */
@Composable
fun TripSetupScreen(
    onStartTripClick: () -> Unit,
    onDeviceEnvironmentMeasured: (Float) -> Unit,
    settingsViewModel: SettingsViewModel = hiltViewModel(),
) {
    val vehicleType by settingsViewModel.defaultVehicleType.collectAsState()
    val mountType by settingsViewModel.defaultMountType.collectAsState()
    val mountQuality by settingsViewModel.defaultMountQuality.collectAsState()
    val roadSurface by settingsViewModel.defaultRoadSurface.collectAsState()
    val samplingProfile by settingsViewModel.defaultSamplingProfile.collectAsState()
    var showMountTest by remember { mutableStateOf(false) }

    if (showMountTest) {
        MountQualityTestDialog(
            onComplete = { quality, rms ->
                settingsViewModel.setDefaultMountQuality(quality)
                onDeviceEnvironmentMeasured(rms)
                showMountTest = false
            },
            onCancel = { showMountTest = false },
        )
    }

    Column(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        IndustrialCard(modifier = Modifier.fillMaxWidth()) {
            SectionLabel("Trip profile")
            Text(tripProfileSummary(vehicleType, mountType, samplingProfile), style = MaterialTheme.typography.titleMedium)
            Text(
                "Mount quality: ${prettyEnum(mountQuality.name)} · Road: ${prettyEnum(roadSurface.name)}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        OutlinedButton(onClick = { showMountTest = true }, modifier = Modifier.fillMaxWidth()) {
            Text("Test mount quality")
        }
        Button(onClick = onStartTripClick, modifier = Modifier.fillMaxWidth().height(72.dp)) {
            Text("Start trip", style = MaterialTheme.typography.headlineSmall)
        }
    }
}
