/*
 * Turns a Preferences flow into a MountQuality flow: every snapshot from the upstream passes
 * through a MountQualityCollector, which decodes it for the caller's collector.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.Preferences
import com.lorvavan.tayenda.core.model.MountQuality
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MountQualityFlow(private val upstream: Flow<Preferences>, private val viewModel: SettingsViewModel): Flow<MountQuality> {
    /**
     * Each call starts its own upstream collection, and upstream errors reach the caller uncaught.
     */
    override suspend fun collect(collector: FlowCollector<MountQuality>) {
        upstream.collect(MountQualityCollector(collector, viewModel))
    }
}
