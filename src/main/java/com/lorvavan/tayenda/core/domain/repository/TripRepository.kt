/*
 * Defines storage for trips and their upload lifecycle. A trip is created from a TripConfig, and
 * every later change goes through its id. The changes cover progress updates, a finalization that
 * records the end time, the progress, optional quality flags and paused seconds, and state moves
 * through uploading, uploaded, failed and pending. getTripsInStates lets callers find every trip
 * currently in any of the given states.
 */
package com.lorvavan.tayenda.core.domain.repository

import com.lorvavan.tayenda.core.model.QualityFlags
import com.lorvavan.tayenda.core.model.Trip
import com.lorvavan.tayenda.core.model.TripConfig
import com.lorvavan.tayenda.core.model.TripProgress
import com.lorvavan.tayenda.core.model.TripState
import kotlinx.coroutines.flow.Flow

interface TripRepository {
    fun observeTrips(): Flow<List<Trip>>
    suspend fun getTripById(tripId: String): Trip?
    suspend fun createTrip(config: TripConfig): Trip
    suspend fun updateState(tripId: String, state: TripState)
    suspend fun markUploading(tripId: String)
    suspend fun markUploaded(tripId: String)
    suspend fun markFailed(tripId: String, reason: String?)
    /**
     * Because lastError defaults to null, callers such as MarkTripPendingUseCase can omit the
     * error.
     */
    suspend fun markPending(tripId: String, lastError: String? = null)
    suspend fun deleteTrip(tripId: String)
    suspend fun getTripsInStates(states: Set<TripState>): List<Trip>
    suspend fun finalizeTrip(
        tripId: String,
        endedAt: Long,
        progress: TripProgress,
        qualityFlags: QualityFlags?,
        pausedSeconds: Long
    )
    suspend fun updateProgress(tripId: String, progress: TripProgress)
}
