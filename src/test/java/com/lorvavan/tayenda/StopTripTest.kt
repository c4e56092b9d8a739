/*
 * Records a trip through the recorder with fake sensors and GPS, then stops it from the UI and
 * checks everything stopping must leave behind. The test sets up sensors and the location
 * permission, starts the trip and hosts its service. It then feeds one poor, slow fix and four
 * accelerometer readings. Afterwards it checks the completed repository row, the manifest's counts
 * and quality flags, the stopped service, the released listeners and the queued upload.
 */
package com.lorvavan.tayenda

import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lorvavan.tayenda.core.model.TripState
import com.lorvavan.tayenda.core.model.UploadStatus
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
class StopTripTest {
    @get:Rule val compose = appRule()

    @Test
    fun stopFinalizesTheTripStopsTheServiceAndQueuesTheUpload() {
        installSensors()
        grantLocation()
        val (trip, service) = startTrip()
        compose.onNode(hasText("Record") and hasClickAction()).performClick()
        // One fix at 0.2 m/s with 25 m accuracy. The four accelerometer events that follow yield
        // the four samples checked below, each counted as both low-GPS and stationary.
        gpsFix(-1.29210, 36.82190, speed = 0.2f, accuracy = 25f) // stationary and low GPS
        repeat(4) { sensorEvent(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f) }

        // Each wait passes network=false, so the test never brings the network up.
        compose.awaitText("Stop", network = false)
        compose.onNode(hasText("Stop") and hasClickAction()).performClick()
        compose.waitForIdle()
        compose.onAllNodes(hasClickAction()).onLast().performClick() // confirm
        compose.awaitText("Start trip", network = false) // back out of the recorder

        val row = runBlocking { app.tripRepository.getTripById(trip.id) }!!
        assertEquals(TripState.COMPLETED, row.state)
        assertEquals(UploadStatus.PENDING, row.uploadStatus)
        assertEquals(4L, row.totalSamples)
        val manifest = app.tripFiles.readManifest(trip.id)!!
        assertNotNull(manifest.endedAt)
        assertEquals(4L, manifest.totalSamples)
        assertEquals(4, manifest.qualityFlags.lowGpsSamples)
        assertEquals(4, manifest.qualityFlags.stationarySamples)
        // Stopping must release everything the recording held: the service stops itself, and
        // neither sensor nor location listeners remain registered.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(app.getSystemService(SensorManager::class.java)).listeners.isEmpty())
        assertTrue(shadowOf(app.getSystemService(LocationManager::class.java)).locationUpdateListeners.isEmpty())
        // Uploads are unique work named per trip id. With no network brought up during the test,
        // this upload is expected to still be ENQUEUED.
        val upload = WorkManager.getInstance(app).getWorkInfosForUniqueWork("upload_trip_${trip.id}").get()
        assertEquals(WorkInfo.State.ENQUEUED, upload.single().state)
    }
}
