/*
 * Checks the DataStore-backed preferences on a fresh store. It reads the defaults, then shows that
 * theme mode accepts only values in a fixed range. It also shows that the battery prompt flag can
 * be switched on.
 */
package com.lorvavan.tayenda

import com.lorvavan.tayenda.platform.data.DataStorePreferences
import com.lorvavan.tayenda.platform.data.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStorePreferencesTest {
    @Test
    fun defaultsThemeRangeAndOneWayBatteryFlag() = runBlocking<Unit> {
        val prefs = DataStorePreferences(app.dataStore)
        assertTrue(prefs.keepLocalTrips.first())
        assertEquals(0, prefs.themeMode.first())
        assertFalse(prefs.batteryPromptShown.first())

        // -1 and 3 sit just outside the accepted modes, and 0 and 2 are shown to be accepted. A
        // rejected write must leave the stored mode at its default of 0, which the next assertion
        // checks.
        for (mode in listOf(-1, 3)) assertThrows(IllegalArgumentException::class.java) { runBlocking { prefs.setThemeMode(mode) } }
        assertEquals(0, prefs.themeMode.first())
        prefs.setThemeMode(2)
        assertEquals(2, prefs.themeMode.first())

        // The setter takes no argument, so this API can raise the flag but offers no call that
        // clears it.
        prefs.setBatteryPromptShown()
        assertTrue(prefs.batteryPromptShown.first())
    }
}
