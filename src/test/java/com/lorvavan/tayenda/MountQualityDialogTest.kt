/*
 * Drives the mount quality dialog through the app. Without a linear-acceleration sensor the result
 * is UNKNOWN straight away. With the sensor, Cancel unregisters every listener. Ten readings
 * alternating between +0.2 and -0.2, followed by the five-second window, rate the mount OK at RMS
 * 0.200. The saved result is then carried into the next trip. Real sleeps are needed because the
 * window is measured in wall-clock time.
 */
package com.lorvavan.tayenda

import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.lorvavan.tayenda.core.model.MountQuality
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class MountQualityDialogTest {
    @get:Rule val compose = appRule()

    private val sensors get() = app.getSystemService(SensorManager::class.java)!!

    private fun openTest() {
        compose.onNode(hasText("Test mount quality", substring = true) and hasClickAction()).performClick()
        compose.awaitText("Mount Quality Test", network = false)
    }

    /**
     * Delivers one linear-acceleration event with only the z value set to every registered
     * listener.
     */
    private fun shake(z: Float) = shadowOf(sensors).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)!!)
            .setValues(floatArrayOf(0f, 0f, z)).build()
    )

    @Test
    fun fiveSecondsOfMotionRateTheMountAndSaveGoesToTheNextTrip() {
        compose.onNode(hasText("Trip profile:", substring = true) and hasClickAction()).performClick()
        // The mount test is reached from the trip profile control opened just above.
        openTest() // no linear-acceleration sensor: UNKNOWN at once
        compose.awaitText("UNKNOWN", network = false)
        compose.onNode(hasText("Cancel") and hasClickAction()).performClick()

        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION))
        openTest()
        compose.awaitText("Capturing stillness profile", network = false)
        compose.onNode(hasText("Cancel") and hasClickAction()).performClick()
        compose.waitForIdle()
        assertTrue(shadowOf(sensors).listeners.isEmpty()) // cancel stops sampling

        openTest()
        compose.awaitText("Capturing stillness profile", network = false)
        // The readings average to 0 and each sits 0.2 away, so the RMS is 0.2, which the checker
        // rates OK.
        repeat(10) { shake(if (it % 2 == 0) 0.2f else -0.2f) }
        Thread.sleep(5_100) // the test window is five seconds of wall-clock time
        // One more reading arrives after the window has closed. The result that follows still
        // shows RMS 0.200 from the ten readings inside the window.
        shake(0f)
        compose.awaitText("OK", network = false)
        // The RMS is shown with three decimals and its unit.
        assertTrue("RMS 0.200 m/s²" in compose.texts())
        compose.onNode(hasText("Save Result & Start Recording") and hasClickAction()).performClick()
        // The sheet now shows the saved quality in title case.
        compose.awaitText("Current: Ok", network = false)

        // the next trip carries the saved quality and the measured RMS
        shadowOf(app.getSystemService(android.os.PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        compose.onNodeWithContentDescription("Close sheet").performSemanticsAction(SemanticsActions.OnClick)
        // The sheet counts as closed once its "Capture defaults" text has left the screen.
        compose.awaitUi("sheet closed", network = false) { compose.texts().takeIf { "Capture defaults" !in it } }
        compose.onNode(hasText("Start trip") and hasClickAction()).performClick()
        val trip = compose.awaitUi("trip started", network = false) { recorder.state.value.trip }
        assertEquals(MountQuality.OK, trip.mountQuality)
        // The trip keeps the measured RMS of 0.2, within a tolerance of 0.001.
        assertEquals(0.2f, trip.mountQualityRms, 0.001f)
    }
}
