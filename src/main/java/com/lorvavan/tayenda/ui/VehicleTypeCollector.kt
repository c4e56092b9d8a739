/*
 * Turns each preferences snapshot into a vehicle type for the downstream collector by reading back
 * the stored enum name.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.Preferences

import com.lorvavan.tayenda.core.model.VehicleType

import kotlinx.coroutines.flow.FlowCollector

internal class VehicleTypeCollector(
    private val collector: FlowCollector<VehicleType>,
    private val model: SettingsViewModel,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[SettingsViewModel.KEY_DEFAULT_VEHICLE]
        // Missing or unknown stored names fall back to the default vehicle type.
        val vehicleType = raw?.let {
            // For example, a stored name that matches no VehicleType constant makes valueOf throw,
            // and getOrDefault then yields DEFAULT_VEHICLE_TYPE.
            runCatching { VehicleType.valueOf(it) }.getOrDefault(SettingsViewModel.DEFAULT_VEHICLE_TYPE)
        } ?: SettingsViewModel.DEFAULT_VEHICLE_TYPE
        collector.emit(vehicleType)
    }
}
