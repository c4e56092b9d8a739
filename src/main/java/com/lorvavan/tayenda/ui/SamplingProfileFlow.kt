/*
 * Maps a preferences flow to a sampling profile flow. Collecting it collects the source and
 * decodes each snapshot through SamplingProfileCollector.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import com.lorvavan.tayenda.core.model.SamplingProfile

internal class SamplingProfileFlow(private val flow: Flow<Preferences>, private val model: SettingsViewModel) :
    Flow<SamplingProfile> {
    override suspend fun collect(collector: FlowCollector<SamplingProfile>) {
        flow.collect(SamplingProfileCollector(collector, model))
    }
}
