/*
 * Saves the vehicle type's enum name and marks the trip profile configured in the same edit.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.MutablePreferences

import com.lorvavan.tayenda.core.model.VehicleType

internal fun MutablePreferences.setDefaultVehicleType(value: VehicleType) {
    this[SettingsViewModel.KEY_DEFAULT_VEHICLE] = value.name
    markTripProfileConfigured()
}
