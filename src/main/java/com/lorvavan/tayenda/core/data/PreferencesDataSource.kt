/*
 * Declares preference values read as flows, each paired with a suspending setter; the
 * battery-prompt setter takes no argument.
 */
package com.lorvavan.tayenda.core.data

import kotlinx.coroutines.flow.Flow

interface PreferencesDataSource {
    val themeMode: Flow<Int>
    suspend fun setThemeMode(mode: Int)
    val batteryPromptShown: Flow<Boolean>
    suspend fun setBatteryPromptShown()
    val keepLocalTrips: Flow<Boolean>
    suspend fun setKeepLocalTrips(keep: Boolean)
}
