/*
 * Decodes each Preferences snapshot into one MountType by looking up the stored name under the
 * settings key and emitting the matching enum constant downstream.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.Preferences
import com.lorvavan.tayenda.core.model.MountType
import kotlinx.coroutines.flow.FlowCollector

class MountTypeCollector(private val downstream: FlowCollector<MountType>, private val viewModel: SettingsViewModel): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing or unknown stored name falls back to the default
        downstream.emit(value[SettingsViewModel.KEY_DEFAULT_MOUNT_TYPE]?.let { runCatching { MountType.valueOf(it) }.getOrNull() } ?: SettingsViewModel.DEFAULT_MOUNT_TYPE)
    }
}
