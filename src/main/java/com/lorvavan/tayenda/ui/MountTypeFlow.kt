/*
 * Adapts a Preferences flow into a MountType flow by routing every upstream snapshot through a
 * MountTypeCollector that decodes it for the caller.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.Preferences
import com.lorvavan.tayenda.core.model.MountType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MountTypeFlow(private val upstream: Flow<Preferences>, private val viewModel: SettingsViewModel): Flow<MountType> {
    /**
     * Collection stays cold: each call subscribes to the upstream anew, and its failures
     * propagate.
     */
    override suspend fun collect(collector: FlowCollector<MountType>) {
        upstream.collect(MountTypeCollector(collector, viewModel))
    }
}
