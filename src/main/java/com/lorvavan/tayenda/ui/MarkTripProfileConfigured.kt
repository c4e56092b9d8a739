/*
 * Sets the trip-profile-configured flag to true inside a preferences edit.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.markTripProfileConfigured() {
    this[SettingsViewModel.KEY_TRIP_PROFILE_CONFIGURED] = true
}
