package com.lorvavan.tayenda

import androidx.lifecycle.ViewModelProvider
import com.lorvavan.tayenda.core.model.MountQuality
import com.lorvavan.tayenda.core.model.MountType
import com.lorvavan.tayenda.core.model.RoadSurface
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.TripConfig
import com.lorvavan.tayenda.core.model.TripProgress
import com.lorvavan.tayenda.core.model.VehicleType
import com.lorvavan.tayenda.ui.TripViewModel
import com.lorvavan.tayenda.ui.UploadSummary
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UploadSummaryTest {
    @get:Rule val compose = appRule()

    @Test
    fun countsAndPendingBytesCoverCompletedTripsOnly() {
        val repo = app.tripRepository
        val config = TripConfig(MountType.RIGID, MountQuality.GOOD, 0f, VehicleType.CAR, RoadSurface.PAVED, SamplingProfile.BALANCED)
        // a trip still recording is neither counted nor its bytes pending
        val recording = runBlocking { recorder.start(config) }
        runBlocking { repo.updateProgress(recording.id, TripProgress(5, 0f, 0f, 0f, 5000, 0)) }
        val (_, uploading, failed, uploaded, alsoUploaded) = listOf(100L, 200L, 400L, 800L, 1600L).map { size ->
            runBlocking {
                val trip = repo.createTrip(config)
                repo.finalizeTrip(trip.id, trip.startedAt + 1000, TripProgress(5, 0f, 0f, 0f, size, 0), null, 0)
                trip.id
            }
        }
        runBlocking {
            repo.markUploading(uploading); repo.markFailed(failed, "File too large")
            repo.markUploaded(uploaded); repo.markUploaded(alsoUploaded)
        }

        // the app's own view model, the one its screens collect
        val viewModel = ViewModelProvider(compose.activity)[TripViewModel::class.java]
        val summary = compose.awaitUi("summary", network = false) { viewModel.uploadSummary.value.takeIf { it.uploadedTrips == 2 } }
        assertEquals(UploadSummary(totalTrips = 5, pendingTrips = 1, uploadingTrips = 1, failedTrips = 1, uploadedTrips = 2, bytesPending = 700), summary)
    }
}
