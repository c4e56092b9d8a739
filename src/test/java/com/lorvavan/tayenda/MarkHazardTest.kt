/*
 * Records a trip with fake sensors and marks hazards from the recording screen. It reads the
 * trip's data file to confirm each mark became a tag line, in tap order. After a pause, both the
 * button and recorder.markHazard must refuse.
 */
package com.lorvavan.tayenda

import android.hardware.Sensor
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.lorvavan.tayenda.core.model.HazardType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MarkHazardTest {
    @get:Rule val compose = appRule()

    @Test
    fun hazardsBecomeTagLinesAndAreRefusedWhilePaused() {
        installSensors()
        val (trip) = startTrip()
        compose.onNode(hasText("Record") and hasClickAction()).performClick()
        sensorEvent(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f)

        compose.awaitText("Mark hazard", network = false)
        // The quick button marks a pothole without a picker, as the toast confirms.
        compose.onNode(hasText("Mark hazard", substring = true) and hasClickAction()).performClick()
        compose.awaitText("1 marked", network = false)
        assertEquals("Pothole marked", ShadowToast.getTextOfLatestToast())
        // The Hazard picker shows "Flooding", but the stored tag is FLOOD, so the on-screen label
        // and the written value differ.
        compose.onNode(hasText("Hazard") and hasClickAction()).performClick()
        compose.onNode(hasText("Flooding") and hasClickAction()).performClick()
        compose.awaitText("2 marked", network = false)

        // Keeps only tag lines and reads their tag field, ignoring the sample line written by the
        // accelerometer event.
        val tags = lines(app.tripFiles.dataFile(trip.id)).filter { it.isTag }.map { it.json.get("tag").asString }
        assertEquals(listOf("POTHOLE", "FLOOD"), tags)

        compose.onNode(hasText("Pause") and hasClickAction()).performClick()
        compose.awaitText("Resume", network = false)
        compose.onNode(hasText("Mark hazard", substring = true) and hasClickAction()).assertIsNotEnabled()
        // While paused, the recorder itself returns false, not just the disabled button.
        assertFalse(recorder.markHazard(HazardType.OTHER))
    }
}
