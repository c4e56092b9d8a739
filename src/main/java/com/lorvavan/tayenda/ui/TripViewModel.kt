/*
 * Exposes trip recording controls and the stored trip list to the UI, and handles upload retries
 * and deletion. Recording calls go straight to the injected TripRecorder, whose state is
 * re-exposed as is. The trip list is shared in viewModelScope and kept running for five seconds
 * after its last collector leaves, and the upload summary is derived from it. Lookup, retry and
 * delete read the list's current snapshot, while status changes and deletion run in launched
 * coroutines alongside TripUploadWorker scheduling.
 */
package com.lorvavan.tayenda.ui

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lorvavan.tayenda.core.domain.usecase.DeleteTripUseCase
import com.lorvavan.tayenda.core.domain.usecase.GetTripsUseCase
import com.lorvavan.tayenda.core.domain.usecase.MarkTripPendingUseCase
import com.lorvavan.tayenda.core.model.HazardType
import com.lorvavan.tayenda.core.model.Trip
import com.lorvavan.tayenda.core.model.TripConfig
import com.lorvavan.tayenda.core.model.TripState
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.platform.battery.BatteryOptimization
import com.lorvavan.tayenda.platform.recording.RecorderState
import com.lorvavan.tayenda.platform.recording.TripRecorder
import com.lorvavan.tayenda.platform.workers.TripUploadWorker

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TripViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val recorder: TripRecorder,
    getTripsUseCase: GetTripsUseCase,
    private val deleteTripUseCase: DeleteTripUseCase,
    private val markTripPendingUseCase: MarkTripPendingUseCase,
) : ViewModel() {

    val recorderState: StateFlow<RecorderState> = recorder.state

    /** All stored trips. */
    val allTrips: StateFlow<List<Trip>> =
        getTripsUseCase().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Upload status counts and pending bytes over the completed trips. */
    val uploadSummary: StateFlow<UploadSummary> = allTrips.map { trips ->
        val done = trips.filter { it.state == TripState.COMPLETED }
        // Only COMPLETED trips are counted. In-progress trips are excluded. bytesPending also
        // includes UPLOADING and FAILED trips: with one uploaded trip of 10 bytes, one failed of 4
        // and one pending of 6, it is 4 + 6 = 10.
        UploadSummary(
            totalTrips = done.size,
            pendingTrips = done.count { it.uploadStatus == UploadStatus.PENDING },
            uploadingTrips = done.count { it.uploadStatus == UploadStatus.UPLOADING },
            failedTrips = done.count { it.uploadStatus == UploadStatus.FAILED },
            uploadedTrips = done.count { it.uploadStatus == UploadStatus.UPLOADED },
            bytesPending = done.filter { it.uploadStatus != UploadStatus.UPLOADED }
                .sumOf { it.fileSizeBytes },
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UploadSummary())

    suspend fun startNewTrip(config: TripConfig): Trip = recorder.start(config)

    fun pauseTrip() = recorder.pause()

    fun resumeTrip() = recorder.resume()

    suspend fun stopTrip() {
        recorder.stop()
    }

    fun markHazard(type: HazardType) = recorder.markHazard(type)

    fun batteryLevel(): Int = BatteryOptimization.batteryLevel(context)

    /**
     * Reads the snapshot only. Until allTrips has been collected, its value is the initial empty
     * list, so this returns null.
     */
    fun getTrip(tripId: String): Trip? = allTrips.value.find { it.id == tripId }

    /** Marks the trip pending again and force-enqueues its upload. */
    fun retryUpload(tripId: String) {
        // Both calls run in order within one coroutine, so the trip is marked pending before its
        // upload is enqueued.
        viewModelScope.launch {
            markTripPendingUseCase(tripId)
            TripUploadWorker.enqueue(context, tripId, true)
        }
    }

    /** Re-queue every failed or pending completed trip. */
    fun retryFailedUploads() {
        // Each matching trip gets its own coroutine through retryUpload, so there is no ordering
        // between trips.
        allTrips.value
            .filter { it.state == TripState.COMPLETED }
            .filter { it.uploadStatus == UploadStatus.FAILED || it.uploadStatus == UploadStatus.PENDING }
            .forEach { retryUpload(it.id) }
    }

    fun deleteTrip(tripId: String) {
        // Never delete the trip currently being recorded.
        if (recorder.state.value.trip?.id == tripId) return
        // The upload work is cancelled at once, before the deletion coroutine is even launched.
        TripUploadWorker.cancel(context, tripId)
        viewModelScope.launch { deleteTripUseCase.invoke(tripId) }
    }
}
