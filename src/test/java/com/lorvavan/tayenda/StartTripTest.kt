/*
 * Drives the start button through the compose UI of the app's activity under Robolectric, with the
 * network never brought up. Pressing "Start trip" must first show a prompt and leave the recorder
 * without a trip. Pressing the prompt's last clickable node then starts a trip, which the test
 * checks in the repository, the manifest, the data file and the foreground service. Robolectric
 * only records the service start, so hostStartedService creates the service before its
 * notification is read.
 */
package com.lorvavan.tayenda

import android.provider.Settings
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import com.lorvavan.tayenda.core.model.TripState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTripTest {
    @get:Rule val compose = appRule()

    @Test
    fun firstStartAsksAboutBatteryThenRecordsInTheForeground() {
        compose.awaitText("Start trip", network = false)
        compose.onNode(hasText("Start trip") and hasClickAction()).performClick()
        compose.waitForIdle()
        assertEquals(null, recorder.state.value.trip) // the prompt comes first
        compose.onAllNodes(hasClickAction()).onLast().performClick() // "allow"
        // awaitUi returns the recorder's trip once it is non-null. With network=false it skips
        // networkUp and only advances the compose clock between polls.
        val trip = compose.awaitUi("trip started", network = false) { recorder.state.value.trip }

        assertEquals(TripState.RECORDING, runBlocking { app.tripRepository.getTripById(trip.id) }!!.state)
        // The test never picks a vehicle, so this checks the vehicle type the start screen hands
        // to the recorder by default.
        assertEquals("SUV", app.tripFiles.readManifest(trip.id)!!.vehicleType.name)
        assertTrue(app.tripFiles.dataFile(trip.id).exists())
        val service = hostStartedService().get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        compose.awaitText("Mark hazard", network = false)
        // Robolectric records started activities instead of launching them, so the intent that
        // "allow" asked for can still be read after the trip is running.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).nextStartedActivity.action)
    }
}
