/*
 * Records a trip, pauses it, feeds sensor and GPS input while paused, then resumes. It checks that
 * the pause flushes the file and that paused input writes no lines and adds no distance. The
 * manifest must also record the paused time.
 */
package com.lorvavan.tayenda

import android.hardware.Sensor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PauseResumeTest {
    @get:Rule val compose = appRule()

    @Test
    fun pauseFlushesStopsLinesAndDistanceAndCountsTheGap() {
        installSensors()
        grantLocation()
        val (trip) = startTrip()
        compose.onNode(hasText("Record") and hasClickAction()).performClick()
        gpsFix(-1.29210, 36.82190)
        sensorEvent(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f)

        compose.awaitText("Pause", network = false)
        compose.onNode(hasText("Pause") and hasClickAction()).performClick()
        compose.awaitText("Resume", network = false)
        val file = app.tripFiles.dataFile(trip.id)
        // The single accelerometer reading before the pause is already on disk as one line.
        assertEquals(1, lines(file).size) // flushed at the pause
        sensorEvent(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f)
        Thread.sleep(1100) // paused time is wall-clock time
        passSeconds(2)
        // This fix arrives while paused and becomes the starting point after resume rather than a
        // counted leg.
        gpsFix(-1.29250, 36.82190) // 44 m from the fix before the pause

        compose.onNode(hasText("Resume") and hasClickAction()).performClick()
        compose.awaitText("Pause", network = false)
        sensorEvent(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f)
        passSeconds(2)
        // 0.0004 degrees of latitude is about 44.5 m.
        gpsFix(-1.29290, 36.82190) // 44 m further
        sensorEvent(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f)
        passSeconds(1)
        // The three lines come from the accelerometer events outside the pause; the one sent while
        // paused is not written.
        assertEquals(3, lines(file).size)
        // Only the leg after the resume counts. Adding the leg across the pause would give about
        // 89 m.
        assertEquals(44.5f, recorder.state.value.distanceMeters, 0.5f) // no leg across the pause

        runBlocking { recorder.stop() }
        // The 1.1-second sleep while paused gives at least one paused second.
        assertTrue(app.tripFiles.readManifest(trip.id)!!.pausedSeconds >= 1)
    }
}
