package com.lorvavan.tayenda.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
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

/**
 * The recorder route before a trip: shows the saved profile, whose sheet also measures the mount,
 * and starts a trip with that profile.
 */
@Composable
fun TripSetupScreen(
    onStartTripClick: () -> Unit,
    onRmsMeasured: (Float) -> Unit,
    settingsViewModel: SettingsViewModel = hiltViewModel(),
) {
    val vehicleType by settingsViewModel.defaultVehicleType.collectAsState()
    val mountType by settingsViewModel.defaultMountType.collectAsState()
    val samplingProfile by settingsViewModel.defaultSamplingProfile.collectAsState()
    var showProfileSheet by remember { mutableStateOf(false) }

    if (showProfileSheet) {
        TripProfileSheet(
            onDismiss = { showProfileSheet = false },
            onRmsMeasured = onRmsMeasured,
            settingsViewModel = settingsViewModel,
        )
    }

    Column(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        IndustrialCard(modifier = Modifier.fillMaxWidth().clickable { showProfileSheet = true }) {
            SectionLabel("Trip profile")
            Text(tripProfileSummary(vehicleType, mountType, samplingProfile), style = MaterialTheme.typography.titleMedium)
            Text(
                "Tap to change the profile or test the mount quality.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Button(onClick = onStartTripClick, modifier = Modifier.fillMaxWidth().height(72.dp)) {
            Text("Start trip", style = MaterialTheme.typography.headlineSmall)
        }
    }
}
