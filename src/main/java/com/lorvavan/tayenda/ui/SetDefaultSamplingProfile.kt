/*
 * Stores a sampling profile by its enum name, then marks the trip profile configured in the same
 * edit.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.MutablePreferences

import com.lorvavan.tayenda.core.model.SamplingProfile

internal fun MutablePreferences.setDefaultSamplingProfile(value: SamplingProfile) {
    this[SettingsViewModel.KEY_DEFAULT_SAMPLING_PROFILE] = value.name
    markTripProfileConfigured()
}
