/*
 * Draws the settings screen as a scrolling column of card sections. It reads preferences from
 * SettingsViewModel through collected state flows and writes changes back through the view model's
 * setters. Battery-optimisation status is not held in the view model. It is queried from the
 * platform on first composition and again on each ON_RESUME, by a lifecycle observer that is
 * removed when the effect is disposed. A local flag shows TripProfileSheet above the screen.
 * Private helpers wrap each section in a titled card, show read-only identity values, and draw
 * theme buttons that disable the current choice.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.lorvavan.tayenda.platform.battery.BatteryOptimization
import com.lorvavan.tayenda.ui.design.IndustrialCard
import com.lorvavan.tayenda.ui.design.SectionLabel

@Composable
fun SettingsScreen(viewModel: SettingsViewModel = hiltViewModel()) {
    // The no-argument collectAsState needs StateFlows, so each value has a current value from the
    // first frame. Any emission recomposes the screen.
    val keepLocal by viewModel.keepLocal.collectAsState()
    val themeMode by viewModel.themeMode.collectAsState()
    val defaultVehicleType by viewModel.defaultVehicleType.collectAsState()
    val defaultMountType by viewModel.defaultMountType.collectAsState()
    val defaultSamplingProfile by viewModel.defaultSamplingProfile.collectAsState()
    val userUuid by viewModel.userUuid.collectAsState()

    // Re-read on resume so the status reflects the actual setting even if it
    // was changed outside the app.
    val context = LocalContext.current
    // remember runs the platform query only once per composition. Later updates come only from the
    // resume observer below.
    var ignoringBatteryOpt by remember {
        mutableStateOf(BatteryOptimization.isIgnoringOptimizations(context))
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so a new owner disposes the old observer and registers a fresh one.
    // Returning from the system exemption prompt raises ON_RESUME, which is how the status text
    // and button below pick up a granted exemption.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                ignoringBatteryOpt = BatteryOptimization.isIgnoringOptimizations(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    var showProfileSheet by remember { mutableStateOf(false) }
    // The sheet is composed only while the flag is true. Its first callback clears the flag to
    // close it, and the second is a no-op.
    if (showProfileSheet) {
        TripProfileSheet(
            { showProfileSheet = false },
            { },
            viewModel
        )
    }

    Column(
        modifier = Modifier.padding(horizontal = 20.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Spacer(Modifier.height(2.dp))
        Text("Trip defaults, storage and device preferences.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant)

        // Trip profile — summary row opening the sheet
        SettingsSection(Icons.Default.Sensors, "Trip profile") {
            // Tapping anywhere on the row sets the flag, so the sheet appears on the next
            // recomposition.
            Row(
                modifier = Modifier.fillMaxWidth().clickable { showProfileSheet = true },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text all width left over after the arrow, so a long summary
                // wraps instead of pushing the icon out of the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    Text("Trip profile", style = MaterialTheme.typography.titleMedium)
                    // The summary is rebuilt from the three default values whenever any of their
                    // flows emits.
                    Text(
                        tripProfileSummary(defaultVehicleType, defaultMountType, defaultSamplingProfile),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The icon has a null content description because it is decorative; the row's text
                // already says what tapping does.
                Icon(
                    Icons.AutoMirrored.Filled.ArrowForwardIos,
                    null,
                    Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        // Storage
        SettingsSection(Icons.Default.Storage, "Storage") {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Keep Local Trips",
                        style = MaterialTheme.typography.titleMedium)
                    Text("Keep the trip data file on the device after the server confirms the upload. Turn off to free space.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // The switch shows the flow value rather than local state. A toggle calls
                // setKeepLocal, and the switch moves only once the view model emits the new value.
                Switch(checked = keepLocal, onCheckedChange = viewModel::setKeepLocal)
            }
        }

        // Background recording — battery optimisation exemption
        SettingsSection(Icons.Default.BatteryChargingFull, "Background recording") {
            Text(
                if (ignoringBatteryOpt)
                    "Battery optimisation is off for Tayenda. Trips keep recording with the screen off."
                else
                    "Battery optimisation may pause recording when the screen is off. " +
                            "Allow Tayenda to ignore it. On Tecno, Infinix, Xiaomi and similar phones " +
                            "also enable Autostart / \"No restrictions\" in the phone's battery settings.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The button is offered only while the app is not exempt. requestExemption does not
            // update ignoringBatteryOpt itself; the change appears after the next resume.
            if (!ignoringBatteryOpt) {
                Button(onClick = { BatteryOptimization.requestExemption(context) }) {
                    Text("Allow background recording")
                }
            }
        }

        // Device identity
        SettingsSection(Icons.Default.Fingerprint, "Device Identity") {
            // Only userUuid comes from a flow and can change while shown. The other three are
            // plain properties read at each composition.
            IdentityRow("User UUID", userUuid)
            IdentityRow("Model", viewModel.deviceModel)
            IdentityRow("OS", viewModel.osVersion)
            IdentityRow("App Version", viewModel.appVersion)
        }

        // Theme — three equal buttons (1 = light, 2 = dark, 0 = auto)
        SettingsSection(Icons.Default.Palette, "Theme") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // For example, with themeMode 2 only Dark is disabled and tapping Light calls
                // setThemeMode(1). Any value other than 0, 1 or 2 leaves all three buttons
                // enabled. Equal weights split the row into thirds.
                ThemeButton("Light", themeMode == 1, Modifier.weight(1f)) { viewModel.setThemeMode(1) }
                ThemeButton("Dark", themeMode == 2, Modifier.weight(1f)) { viewModel.setThemeMode(2) }
                ThemeButton("Auto", themeMode == 0, Modifier.weight(1f)) { viewModel.setThemeMode(0) }
            }
        }

        // Breathing room below the last section
        Spacer(Modifier.height(12.dp))
    }
}

/**
 * Wraps any section in an IndustrialCard with an icon-and-title header. Sections add their own
 * rows through the content slot.
 */
@Composable
private fun SettingsSection(
    icon: ImageVector, title: String, content: @Composable () -> Unit
) {
    IndustrialCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.size(10.dp))
            Text(title, style = MaterialTheme.typography.titleLarge)
        }
        Spacer(Modifier.height(14.dp))
        // The caller's children go inside a spaced Column, so sections with several children, such
        // as the text and button under background recording, get even 14dp gaps.
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) { content() }
    }
}

@Composable
private fun IdentityRow(label: String, value: String) {
    // A label above its value, used for the read-only device identity fields. Nothing here is
    // editable.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        SectionLabel(label)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun ThemeButton(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The current choice is shown only as a disabled button. A disabled button ignores taps, so
    // tapping the active mode never calls onClick.
    Button(onClick = onClick, modifier = modifier, enabled = !selected) {
        Text(label)
    }
}
