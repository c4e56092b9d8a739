/*
 * Saves the mount type's enum name, then marks the trip profile configured in the same edit.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.MutablePreferences

import com.lorvavan.tayenda.core.model.MountType

internal fun MutablePreferences.setDefaultMountType(value: MountType) {
    this[SettingsViewModel.KEY_DEFAULT_MOUNT_TYPE] = value.name
    markTripProfileConfigured()
}
