/*
 * Decodes each Preferences snapshot into one MountQuality by reading the stored name under the
 * settings key, mapping it to an enum constant and emitting that constant downstream.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.Preferences
import com.lorvavan.tayenda.core.model.MountQuality
import kotlinx.coroutines.flow.FlowCollector

class MountQualityCollector(private val downstream: FlowCollector<MountQuality>, private val viewModel: SettingsViewModel): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing or unknown stored name falls back to the default
        downstream.emit(value[SettingsViewModel.KEY_DEFAULT_MOUNT_QUALITY]?.let { runCatching { MountQuality.valueOf(it) }.getOrNull() } ?: SettingsViewModel.DEFAULT_MOUNT_QUALITY)
    }
}
