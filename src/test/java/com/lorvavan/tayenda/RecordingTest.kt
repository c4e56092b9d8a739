/*
 * Records a trip at the BALANCED profile and checks the whole path from input to output. Fake
 * sensor events and GPS fixes become NDJSON lines in the trip's data file. Progress is saved to
 * the repository, and live readouts appear on screen with the screen kept on.
 */
package com.lorvavan.tayenda

import android.hardware.Sensor
import android.location.LocationManager
import android.view.WindowManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    @get:Rule val compose = appRule()

    @Test
    fun sensorsAndGpsBecomeNdjsonLinesAndLiveReadouts() {
        grantLocation()
        installSensors()
        compose.onNode(hasText("Start trip") and hasClickAction()).performClick()
        compose.waitForIdle()
        compose.onAllNodes(hasClickAction()).onLast().performClick() // battery prompt: "allow"
        val trip = compose.awaitUi("recording", network = false) { recorder.state.value.trip }
        hostStartedService()
        // BALANCED asks for a fix a second
        val request = shadowOf(app.getSystemService(LocationManager::class.java)).getLocationRequests(LocationManager.GPS_PROVIDER).single()
        assertEquals(1000L, request.intervalMillis)

        sensorEvent(Sensor.TYPE_ACCELEROMETER, 0.1f, 0.2f, 9.8f)
        sensorEvent(Sensor.TYPE_GYROSCOPE, 0.01f, 0.02f, 0.03f)
        // The rotation vector is sent as four values and stored as four.
        sensorEvent(Sensor.TYPE_ROTATION_VECTOR, 0f, 0f, 0f, 1f)
        gpsFix(-1.29210, 36.82190)
        sensorEvent(Sensor.TYPE_ACCELEROMETER, 0.3f, 0.2f, 9.7f)
        passSeconds(2)
        gpsFix(-1.29250, 36.82190)
        sensorEvent(Sensor.TYPE_ACCELEROMETER, 0.3f, 0.2f, 9.7f)
        passSeconds(5) // the recorder publishes every second and saves progress every five

        val lines = lines(app.tripFiles.dataFile(trip.id))
        // There are three lines, one per accelerometer event. The gyroscope and rotation readings
        // appear on the second line, the first accelerometer event after them.
        assertEquals(3, lines.size)
        // The first line has no fix yet, so its latitude is null.
        assertTrue(lines[0].json.get("lat").isJsonNull)
        assertEquals("[0.01,0.02,0.03]", lines[1].json.get("gyro_d").toString())
        assertEquals("[0.0,0.0,0.0,1.0]", lines[1].json.get("rot").toString())
        // The third line carries the second fix.
        assertEquals(-1.2925, lines[2].json.get("lat").asDouble, 1e-9)
        // Waits until a progress save has recorded all three samples.
        await("progress saved") { runBlocking { app.tripRepository.getTripById(trip.id) }!!.takeIf { it.totalSamples == 3L } }

        // 0.0004 degrees of latitude is about 44 m, shown as 0.04 km.
        compose.awaitText("0.04 km", network = false) // 44 m between the two fixes
        val shown = compose.texts()
        listOf("36 km/h", "-1.29250, 36.82190", "5 m", "3").forEach { assertTrue(it, it in shown) }
        val flags = compose.activity.window.attributes.flags
        // Recording keeps the screen on through the window flags.
        assertTrue(flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }
}
