package com.lorvavan.tayenda.core.data.repository

import android.content.Context
import android.os.Build

import com.lorvavan.tayenda.core.data.TripFileStore
import com.lorvavan.tayenda.core.domain.DeviceIdentifier
import com.lorvavan.tayenda.core.domain.repository.TripRepository
import com.lorvavan.tayenda.core.model.QualityFlags
import com.lorvavan.tayenda.core.model.Trip
import com.lorvavan.tayenda.core.model.TripConfig
import com.lorvavan.tayenda.core.model.TripManifest
import com.lorvavan.tayenda.core.model.TripProgress
import com.lorvavan.tayenda.core.model.TripState
import com.lorvavan.tayenda.core.util.SamplingProfileMapper
import com.lorvavan.tayenda.platform.data.TripDao
import com.lorvavan.tayenda.platform.data.toModel
import com.lorvavan.tayenda.platform.data.toNewEntity

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Keeps two records per trip under the same id, a manifest in the file store and a row in the DAO,
 * and the create, finalize and delete paths each touch both.
 */
@Singleton
class TripRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val tripDao: TripDao,
    private val files: TripFileStore,
) : TripRepository {

    /**
     * The manifest is written before the row is inserted, so if writeManifest throws, the
     * exception propagates and no database row exists for the new id.
     */
    override suspend fun createTrip(config: TripConfig): Trip = withContext(Dispatchers.IO) {
        // A random UUID string is the single key shared by the manifest, the row and all later
        // calls.
        val id = UUID.randomUUID().toString()
        val trip = Trip(
            id = id,
            startedAt = System.currentTimeMillis(),
            state = TripState.RECORDING,
            mountType = config.mountType,
            mountQuality = config.mountQuality,
            mountQualityRms = config.mountQualityRms,
            vehicleType = config.vehicleType,
            roadSurface = config.roadSurface,
            samplingProfile = config.samplingProfile,
        )
        files.writeManifest(createManifest(trip))
        tripDao.insert(trip.toNewEntity())
        trip
    }

    /**
     * Each emission from the DAO is converted entity by entity, so observers get a fresh model
     * list on every database change.
     */
    override fun observeTrips(): Flow<List<Trip>> =
        tripDao.observeAll().map { list -> list.map { it.toModel() } }

    override suspend fun getTripById(tripId: String): Trip? =
        tripDao.getById(tripId)?.toModel()

    /**
     * States are matched by enum name, the same form updateState stores, so the two stay
     * consistent only while enum names are unchanged.
     */
    override suspend fun getTripsInStates(states: Set<TripState>): List<Trip> =
        tripDao.getByStates(states.map { it.name }).map { it.toModel() }

    override suspend fun updateState(tripId: String, state: TripState) {
        tripDao.updateState(tripId, state.name)
    }

    override suspend fun updateProgress(tripId: String, progress: TripProgress) {
        tripDao.updateProgress(
            tripId,
            progress.totalSamples,
            progress.totalDistance,
            progress.avgSpeed,
            progress.maxSpeed,
            progress.fileSizeBytes,
            progress.hazardTagCount,
        )
    }

    /**
     * Finalizing needs the trip's row, because the duration is computed from its startedAt.
     */
    override suspend fun finalizeTrip(
        tripId: String,
        endedAt: Long,
        progress: TripProgress,
        qualityFlags: QualityFlags?,
        pausedSeconds: Long,
    ) {
        withContext(Dispatchers.IO) {
            // An unknown tripId makes the whole call a silent no-op: neither the manifest nor the
            // row is touched.
            val trip = tripDao.getById(tripId)?.toModel() ?: return@withContext
            // If no manifest can be read, one is rebuilt from the row, with device fields taken at
            // finalize time. Duration is whole seconds, truncated and clamped at zero: startedAt
            // 1_000 and endedAt 61_500 give 60, while an endedAt before startedAt gives 0. A null
            // qualityFlags keeps whatever flags the manifest already had.
            val existingManifest = files.readManifest(tripId) ?: createManifest(trip)
            files.writeManifest(
                existingManifest.copy(
                    endedAt = endedAt,
                    totalSamples = progress.totalSamples,
                    totalDistance = progress.totalDistance,
                    avgSpeed = progress.avgSpeed,
                    maxSpeed = progress.maxSpeed,
                    durationSeconds = ((endedAt - trip.startedAt) / 1000L).coerceAtLeast(0L),
                    pausedSeconds = pausedSeconds,
                    hazardTagCount = progress.hazardTagCount,
                    qualityFlags = qualityFlags ?: existingManifest.qualityFlags,
                )
            )
            // This runs after the manifest write, so a failure there leaves the row unfinalized.
            // The row also receives fileSizeBytes, which the manifest does not record.
            tripDao.finalize(
                tripId,
                "COMPLETED",
                endedAt,
                progress.totalSamples,
                progress.totalDistance,
                progress.avgSpeed,
                progress.maxSpeed,
                progress.fileSizeBytes,
                progress.hazardTagCount,
                "PENDING",
            )
        }
    }

    /**
     * Files are removed before the row, and any exception from deleteAll is swallowed by
     * runCatching.
     */
    override suspend fun deleteTrip(tripId: String) {
        withContext(Dispatchers.IO) {
            // File removal is best-effort; the database row is deleted regardless.
            runCatching { files.deleteAll(tripId) }
            tripDao.delete(tripId)
        }
    }

    override suspend fun markUploading(tripId: String) {
        // Passing null here replaces any error text stored by an earlier markPending or
        // markFailed.
        tripDao.updateUploadStatus(tripId, "UPLOADING", null)
    }

    override suspend fun markUploaded(tripId: String) {
        tripDao.markUploaded(tripId)
    }

    override suspend fun markPending(tripId: String, lastError: String?) {
        // Moves the trip back to the same status finalizeTrip assigns, keeping the given error
        // text, which may be null.
        tripDao.updateUploadStatus(tripId, "PENDING", lastError)
    }

    override suspend fun markFailed(tripId: String, reason: String?) {
        // The reason is stored in the same slot markPending uses for its error text.
        tripDao.updateUploadStatus(tripId, "FAILED", reason)
    }

    /**
     * Builds the shared manifest fields. Device model, manufacturer, OS version and hashed device
     * id are read when this runs, and sensor rates come from the trip's sampling profile.
     */
    private fun createManifest(trip: Trip): TripManifest = TripManifest(
        tripId = trip.id,
        version = "1.1.0",
        deviceModel = Build.MODEL,
        deviceManufacturer = Build.MANUFACTURER,
        osVersion = DeviceIdentifier.getOsVersion(),
        hashedDeviceId = DeviceIdentifier.getHashedDeviceId(context),
        startedAt = trip.startedAt,
        mountType = trip.mountType,
        mountQuality = trip.mountQuality,
        mountQualityRms = trip.mountQualityRms,
        vehicleType = trip.vehicleType,
        roadSurface = trip.roadSurface,
        samplingProfile = trip.samplingProfile,
        sensorRates = SamplingProfileMapper.sensorRates(trip.samplingProfile),
    )
}
