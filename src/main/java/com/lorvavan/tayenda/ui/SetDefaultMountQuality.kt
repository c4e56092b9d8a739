/*
 * Stores a mount quality by its enum name and marks the trip profile configured in the same edit.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.MutablePreferences

import com.lorvavan.tayenda.core.model.MountQuality

internal fun MutablePreferences.setDefaultMountQuality(value: MountQuality) {
    this[SettingsViewModel.KEY_DEFAULT_MOUNT_QUALITY] = value.name
    markTripProfileConfigured()
}
