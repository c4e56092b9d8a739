/*
 * Stores a road surface by its enum name and marks the trip profile configured in the same edit.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.MutablePreferences

import com.lorvavan.tayenda.core.model.RoadSurface

internal fun MutablePreferences.setDefaultRoadSurface(value: RoadSurface) {
    this[SettingsViewModel.KEY_DEFAULT_ROAD_SURFACE] = value.name
    markTripProfileConfigured()
}
