package com.lorvavan.tayenda

import android.hardware.Sensor
import android.os.Looper
import androidx.work.WorkManager
import com.lorvavan.tayenda.core.model.MountQuality
import com.lorvavan.tayenda.core.model.MountType
import com.lorvavan.tayenda.core.model.RoadSurface
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.TripConfig
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.core.model.VehicleType
import com.lorvavan.tayenda.platform.data.DataStorePreferences
import com.lorvavan.tayenda.platform.data.dataStore
import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TripUploadTest {
    private val config = TripConfig(MountType.RIGID, MountQuality.GOOD, 0.2f, VehicleType.SUV, RoadSurface.PAVED, SamplingProfile.BALANCED)

    @Test
    fun stoppedTripIsUploadedVerifiedAndItsFileFreedUnlessKept() {
        installSensors()
        // no registration at launch: the upload worker registers the device itself when it holds no key
        WorkManager.getInstance(app).cancelUniqueWork("device_registration_work").result.get()
        for (keep in listOf(true, false)) {
            if (!keep) runBlocking { DataStorePreferences(app.dataStore).setKeepLocalTrips(false) }
            val id = runBlocking { recorder.start(config) }.id
            val service = hostStartedService()
            shadowOf(Looper.getMainLooper()).idle() // the service registers its listeners
            repeat(3) { sensorEvent(Sensor.TYPE_ACCELEROMETER, 0.1f, 0.2f, 9.8f) }
            runBlocking { recorder.stop() }
            service.destroy()
            val file = app.tripFiles.dataFile(id)
            val recorded = file.readBytes()

            // the worker frees the file just after it marks the trip uploaded
            val trip = await("upload of trip ${if (keep) "kept" else "freed"}") {
                runBlocking { app.tripRepository.getTripById(id) }!!.takeIf { it.uploadStatus == UploadStatus.UPLOADED && file.exists() == keep }
            }
            assertEquals(3L, trip.totalSamples)
            assertNull(trip.lastError)
            assertTrue(Backend.stub!!.storedManifest(id)!!.contains("\"total_samples\":3"))
            val stored = Backend.stub.storedFile(id)!!
            assertArrayEquals(recorded, stored)
            assertEquals(3, GZIPInputStream(ByteArrayInputStream(stored)).bufferedReader().readLines().size)
        }
        assertNotNull(app.getSharedPreferences("tayenda_device", 0).getString("device_api_key", null))
    }
}
