package com.lorvavan.tayenda

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lorvavan.tayenda.core.model.MountQuality
import com.lorvavan.tayenda.core.model.MountType
import com.lorvavan.tayenda.core.model.RoadSurface
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.TripConfig
import com.lorvavan.tayenda.core.model.TripProgress
import com.lorvavan.tayenda.core.model.TripSample
import com.lorvavan.tayenda.core.model.VehicleType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // the whole details page on one screen
class TripDetailsTest {
    @get:Rule val compose = appRule()
    private val repo get() = app.tripRepository

    @Test
    fun overviewMetadataErrorUploadNowAndDelete() {
        val recording = runBlocking { recorder.start(TripConfig(MountType.RIGID, MountQuality.GOOD, 0f, VehicleType.CAR, RoadSurface.PAVED, SamplingProfile.BALANCED)) }
        val trip = runBlocking { repo.createTrip(TripConfig(MountType.LOOSE, MountQuality.POOR, 0.04567f, VehicleType.TRUCK, RoadSurface.GRAVEL, SamplingProfile.HIGH)) }
        val data = app.tripFiles.dataFile(trip.id)
        app.tripFiles.writer(trip.id).apply {
            open()
            repeat(3) { writeLine(TripSample(trip.startedAt + it, null, null, null, null, null, null, 0f, 0f, 9.8f, null, null).toNdjsonLine()) }
            close()
        }
        runBlocking {
            repo.finalizeTrip(trip.id, trip.startedAt + 90_000, TripProgress(3, 2500f, 10f, 20f, data.length(), 1), null, 0)
            repo.markFailed(trip.id, "Server rejected the file: sha256 mismatch")
        }

        compose.onNode(hasText("History") and hasClickAction()).performClick()
        compose.awaitText("Failed", network = false)
        compose.onNode(hasText("Failed") and hasClickAction()).performClick()
        val shown = compose.awaitUi("details", network = false) { compose.texts().takeIf { "Trip Metadata" in it } }
        mapOf(
            "Trip details" to trip.id.take(8).uppercase(), "Trip Overview" to trip.id.take(8).uppercase(),
            "Distance" to "2.50 km", "Duration" to "1m 30s", "Mount" to "LOOSE", "Mount quality" to "POOR • RMS 0.046",
            "Vehicle" to "TRUCK", "Surface" to "GRAVEL", "Sampling" to "HIGH", "Samples" to "3", "Hazards marked" to "1",
            "Average speed" to "36 km/h", "Max speed" to "72 km/h", "Payload" to "${data.length()} B",
            "Last upload error" to "Server rejected the file: sha256 mismatch",
        ).forEach { (label, value) -> assertEquals(label, value, shown[shown.indexOf(label) + 1]) }
        assertTrue("FAILED" in shown)

        // the network stays down, so the upload Upload Now queues waits
        compose.onNode(hasText("Upload Now")).performClick()
        compose.awaitUi("retry queued", network = false) { compose.texts().takeIf { "PENDING" in it && "Last upload error" !in it } }
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("upload_trip_${trip.id}").get().single().state }
        assertEquals(WorkInfo.State.ENQUEUED, work())

        compose.onNode(hasText("Delete Trip")).performClick()
        compose.awaitUi("trip deleted", network = false) { Unit.takeIf { runBlocking { repo.getTripById(trip.id) } == null } }
        compose.awaitText("Trips", network = false)
        assertFalse(data.exists() || app.tripFiles.manifestFile(trip.id).exists())
        compose.awaitUi("upload work cancelled", network = false) { work().takeIf { it == WorkInfo.State.CANCELLED } }

        compose.onNode(hasText("Pending") and hasClickAction()).performClick()
        compose.awaitText(recording.id.take(8).uppercase(), network = false)
        compose.onNode(hasText("Delete Trip")).assertIsNotEnabled()
        assertTrue("Upload Now" !in compose.texts())
    }
}
