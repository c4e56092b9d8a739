/*
 * Room DAO over the trips table. Callers use it to insert a trip, watch or fetch trips, and
 * rewrite chosen columns for progress, final totals and upload status. State and upload status are
 * stored as plain strings, so callers must pass the exact text, such as 'COMPLETED' or 'PENDING'.
 * Updates and deletes that match no id change nothing and raise no error.
 */
package com.lorvavan.tayenda.platform.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import kotlinx.coroutines.flow.Flow

@Dao
interface TripDao {
    @Insert
    suspend fun insert(trip: TripEntity)

    /**
     * Emits the whole list, newest start first, again after every change to trips.
     */
    @Query("SELECT * FROM trips ORDER BY startedAt DESC")
    fun observeAll(): Flow<List<TripEntity>>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM trips WHERE id = :tripId")
    suspend fun getById(tripId: String): TripEntity?

    @Query("UPDATE trips SET state = :state WHERE id = :tripId")
    suspend fun updateState(tripId: String, state: String)

    /**
     * Leaves state, endedAt and the upload fields alone, so a progress write never changes where
     * the trip is in its lifecycle.
     */
    @Query("""
        UPDATE trips SET
        totalSamples = :totalSamples,
        totalDistance = :totalDistance,
        avgSpeed = :avgSpeed,
        maxSpeed = :maxSpeed,
        fileSizeBytes = :fileSizeBytes,
        hazardTagCount = :hazardTagCount
        WHERE id = :tripId
    """)
    suspend fun updateProgress(
        tripId: String,
        totalSamples: Long,
        totalDistance: Float,
        avgSpeed: Float,
        maxSpeed: Float,
        fileSizeBytes: Long,
        hazardTagCount: Int
    )

    /**
     * Sets end time, state, final totals and upload status in one UPDATE, so a reader never sees
     * an ended trip with old totals.
     */
    @Query("""
        UPDATE trips SET
        endedAt = :endedAt,
        state = :state,
        totalSamples = :totalSamples,
        totalDistance = :totalDistance,
        avgSpeed = :avgSpeed,
        maxSpeed = :maxSpeed,
        fileSizeBytes = :fileSizeBytes,
        hazardTagCount = :hazardTagCount,
        uploadStatus = :uploadStatus
        WHERE id = :tripId
    """)
    suspend fun finalize(
        tripId: String,
        state: String,
        endedAt: Long,
        totalSamples: Long,
        totalDistance: Float,
        avgSpeed: Float,
        maxSpeed: Float,
        fileSizeBytes: Long,
        hazardTagCount: Int,
        uploadStatus: String
    )

    /**
     * Passing null for lastError clears it.
     */
    @Query("UPDATE trips SET uploadStatus = :status, lastError = :lastError WHERE id = :tripId")
    suspend fun updateUploadStatus(tripId: String, status: String, lastError: String?)

    /**
     * status defaults to "UPLOADED", and lastError is always cleared.
     */
    @Query("UPDATE trips SET uploadStatus = :status, lastError = NULL WHERE id = :tripId")
    suspend fun markUploaded(tripId: String, status: String = "UPLOADED")

    /**
     * Removes only the database row; this query leaves trip files alone.
     */
    @Query("DELETE FROM trips WHERE id = :tripId")
    suspend fun delete(tripId: String)

    /**
     * Room expands :states into one bind parameter per element. An empty list gives IN (), which
     * matches no rows.
     */
    @Query("SELECT * FROM trips WHERE state IN (:states)")
    suspend fun getByStates(states: List<String>): List<TripEntity>
}
