/*
 * Adapts a Preferences flow into a RoadSurface flow by passing every upstream snapshot through a
 * RoadSurfaceCollector that decodes it for the caller.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.Preferences
import com.lorvavan.tayenda.core.model.RoadSurface
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RoadSurfaceFlow(private val upstream: Flow<Preferences>, private val viewModel: SettingsViewModel): Flow<RoadSurface> {
    /**
     * Each call opens a fresh upstream collection, and upstream exceptions are not caught here.
     */
    override suspend fun collect(collector: FlowCollector<RoadSurface>) {
        upstream.collect(RoadSurfaceCollector(collector, viewModel))
    }
}
