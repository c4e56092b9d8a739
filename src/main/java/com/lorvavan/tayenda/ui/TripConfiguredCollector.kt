/*
 * Reads the trip-profile-configured flag from each preferences snapshot and passes it downstream.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class TripConfiguredCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key counts as false.
        collector.emit(value[SettingsViewModel.KEY_TRIP_PROFILE_CONFIGURED] ?: false)
    }
}
