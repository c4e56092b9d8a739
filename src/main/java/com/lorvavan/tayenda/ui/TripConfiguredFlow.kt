/*
 * Maps a preferences flow to a Boolean flow telling whether the trip profile is configured,
 * decoding each snapshot through TripConfiguredCollector.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TripConfiguredFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(TripConfiguredCollector(collector))
    }
}
