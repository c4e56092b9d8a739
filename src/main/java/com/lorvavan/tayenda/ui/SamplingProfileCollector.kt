/*
 * Turns each stored preferences snapshot into a sampling profile and passes it to the wrapped
 * collector.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

import com.lorvavan.tayenda.core.model.SamplingProfile

internal class SamplingProfileCollector(
    private val collector: FlowCollector<SamplingProfile>,
    private val model: SettingsViewModel
) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key, or a stored name that valueOf rejects (caught by runCatching), yields the
        // default profile.
        val profile = value[SettingsViewModel.KEY_DEFAULT_SAMPLING_PROFILE]
            ?.let { raw ->
                runCatching { SamplingProfile.valueOf(raw) }
                    .getOrNull()
            }
            ?: SettingsViewModel.DEFAULT_SAMPLING_PROFILE
        collector.emit(profile)
    }
}
