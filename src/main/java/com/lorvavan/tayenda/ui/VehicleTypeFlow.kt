/*
 * Exposes a VehicleType flow: each collection subscribes to the Preferences upstream and hands
 * every snapshot to a VehicleTypeCollector that wraps the caller's collector.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.Preferences
import com.lorvavan.tayenda.core.model.VehicleType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VehicleTypeFlow(private val upstream: Flow<Preferences>, private val viewModel: SettingsViewModel): Flow<VehicleType> {
    /**
     * Nothing is read until collect runs, and each call subscribes to the upstream again.
     */
    override suspend fun collect(collector: FlowCollector<VehicleType>) {
        upstream.collect(VehicleTypeCollector(collector, viewModel))
    }
}
