/*
 * Backs the app's preference data source with a Jetpack DataStore of Preferences holding three
 * settings. Each setting is read as a Flow mapped from the store's data, with a default when the
 * key is unset, and each setter writes through a suspending edit call.
 */
package com.lorvavan.tayenda.platform.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import com.lorvavan.tayenda.core.data.PreferencesDataSource
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class DataStorePreferences @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) : PreferencesDataSource {

    companion object {
        /**
         * These key strings are what gets persisted, so renaming one leaves earlier saved values
         * under the old key.
         */
        private val KEY_KEEP_LOCAL_RAW = booleanPreferencesKey("keep_local_raw")
        private val KEY_THEME_MODE = intPreferencesKey("theme_mode")
        private val KEY_BATTERY_PROMPT_SHOWN = booleanPreferencesKey("battery_prompt_shown")
    }

    private val prefs = dataStore.data

    // Unset means local trips are kept.
    override val keepLocalTrips: Flow<Boolean> =
        prefs.map { it[KEY_KEEP_LOCAL_RAW] ?: true }

    /**
     * An unset value reads as mode 0, which lies inside the 0..2 range that setThemeMode accepts.
     */
    override val themeMode: Flow<Int> = prefs.map { it[KEY_THEME_MODE] ?: 0 }

    override val batteryPromptShown: Flow<Boolean> =
        prefs.map { it[KEY_BATTERY_PROMPT_SHOWN] ?: false }

    override suspend fun setKeepLocalTrips(keep: Boolean) {
        dataStore.edit { it[KEY_KEEP_LOCAL_RAW] = keep }
    }

    override suspend fun setThemeMode(mode: Int) {
        // An out-of-range mode, such as 3, throws IllegalArgumentException before any write, so
        // this setter never stores a mode outside 0..2.
        require(mode in 0..2) { "Invalid theme mode $mode" }
        dataStore.edit { it[KEY_THEME_MODE] = mode }
    }

    /**
     * This only ever writes true, and no method here sets the flag back to false.
     */
    override suspend fun setBatteryPromptShown() {
        dataStore.edit { it[KEY_BATTERY_PROMPT_SHOWN] = true }
    }
}
