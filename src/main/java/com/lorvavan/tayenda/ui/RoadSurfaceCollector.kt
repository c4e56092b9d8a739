/*
 * Decodes each Preferences snapshot into one RoadSurface by reading the stored name under the
 * settings key, mapping it to an enum constant and emitting that value downstream.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.Preferences
import com.lorvavan.tayenda.core.model.RoadSurface
import kotlinx.coroutines.flow.FlowCollector

class RoadSurfaceCollector(private val downstream: FlowCollector<RoadSurface>, private val viewModel: SettingsViewModel): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing or unknown stored name falls back to the default
        downstream.emit(value[SettingsViewModel.KEY_DEFAULT_ROAD_SURFACE]?.let { runCatching { RoadSurface.valueOf(it) }.getOrNull() } ?: SettingsViewModel.DEFAULT_ROAD_SURFACE)
    }
}
