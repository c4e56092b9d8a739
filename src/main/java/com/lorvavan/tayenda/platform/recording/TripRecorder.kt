package com.lorvavan.tayenda.platform.recording

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.lorvavan.tayenda.core.data.GzipRepair
import com.lorvavan.tayenda.core.data.TripFileStore
import com.lorvavan.tayenda.core.domain.repository.TripRepository
import com.lorvavan.tayenda.core.model.HazardType
import com.lorvavan.tayenda.core.model.QualityFlags
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.Trip
import com.lorvavan.tayenda.core.model.TripConfig
import com.lorvavan.tayenda.core.model.TripProgress
import com.lorvavan.tayenda.core.model.TripState
import com.lorvavan.tayenda.core.recording.GpsFix
import com.lorvavan.tayenda.core.recording.RecordingSession
import com.lorvavan.tayenda.core.recording.TripStatsAccumulator
import com.lorvavan.tayenda.platform.sensors.SensorService
import com.lorvavan.tayenda.platform.workers.TripUploadWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Coordinates a recording session.
 *
 * All recording work runs on one dedicated HandlerThread ([handler] / [looper]).
 * Public control methods ([pause], [resume], [stop], [markHazard]) hop onto that
 * thread; state is published to the UI as StateFlow snapshots, never by sharing
 * the mutable session.
 *
 * This class records raw samples and derives the lightweight running stats in
 * [TripStatsAccumulator].
 *
 * Timestamps: sensor events and fixes carrying elapsedRealtimeNanos are converted to
 * epoch milliseconds through [clockOffset]; [toEpochMs] additionally falls back to the
 * current wall clock when the converted time deviates from it by more than
 * [MAX_CLOCK_SKEW_MS].
 */
@Singleton
class TripRecorder @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: TripRepository,
    private val files: TripFileStore,
) {
    /**
     * Started at construction and never quit, so the handler and looper stay valid for the whole
     * singleton lifetime.
     */
    private val thread = HandlerThread("tayenda-recorder", -1)
        .apply { start() }

    /** Handler on the dedicated recorder looper. */
    val handler: Handler = Handler(thread.looper)
    val looper: Looper get() = thread.looper

    /** Recorder-thread-only dispatcher; all session/trip state transitions run here. */
    private val recorderDispatcher = handler.asCoroutineDispatcher("tayenda-recorder")

    /** Single-parallelism pool for repository writes, off both the recorder and main threads. */
    private val dbDispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * SupervisorJob keeps one failed fire-and-forget write or stop from cancelling the other
     * coroutines in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Serializes start, stop and recoverOrphans. It is not reentrant, so code already holding it
     * must call stopLocked, never stop.
     */
    private val lifecycle = Mutex()

    private val _state = MutableStateFlow(RecorderState())
    val state: StateFlow<RecorderState> = _state.asStateFlow()

    // --- recorder-thread-only state ---
    private var status = RecorderStatus.IDLE
    private var session: RecordingSession? = null
    private var trip: Trip? = null
    private var pausedAtMs: Long? = null
    private var pausedTotalMs = 0L
    private var tickCount = 0L
    private var clockOffsetMs: Long? = null
    private var error: String? = null

    private val tickRunnable: Runnable = Runnable {
        tick()
        // Reschedules only while a session exists. stopLocked removes pending callbacks and nulls
        // the session, which ends the loop.
        if (session != null) handler.postDelayed(tickRunnable, TICK_MS)
    }

    /**
     * Starts a new recording. Serialized by a lifecycle mutex with stop/recovery:
     *  - a start arriving while a recording is active returns the active trip instead;
     *  - a start arriving mid-stop waits for the stop, then records.
     * If the foreground service cannot be started, the new recording is stopped again
     * and the exception is rethrown to the caller.
     */
    suspend fun start(config: TripConfig): Trip = lifecycle.withLock {
        // Read under the lifecycle lock, so a concurrent start cannot slip in between this check
        // and the new trip.
        val current = _state.value
        if (current.isActive && current.trip != null) return@withLock current.trip

        val newTrip = repository.createTrip(config)
        withContext(recorderDispatcher) {
            val (s) = RecordingSession.open(newTrip.id, files.writer(newTrip.id))
            session = s
            trip = newTrip
            status = RecorderStatus.RECORDING
            pausedAtMs = null
            pausedTotalMs = 0L
            tickCount = 0L
            // Cleared so each recording samples its own wall-clock/elapsedRealtime offset on first
            // use.
            clockOffsetMs = null
            error = null
            publish()
            // Removing first guarantees a single tick loop even if a previous one was still
            // queued.
            handler.removeCallbacks(tickRunnable)
            handler.postDelayed(tickRunnable, TICK_MS)
        }
        try {
            SensorService.start(context)
        } catch (e: Exception) {
            // Do not leave a recording running without its service. The lifecycle
            // lock is already held here.
            Log.e(TAG, "Could not start foreground service", e)
            // Calls stopLocked rather than stop because this coroutine already holds the
            // non-reentrant lifecycle mutex.
            stopLocked()
            throw e
        }
        newTrip
    }

    fun pause() {
        handler.post {
            val s = session ?: return@post
            if (status != RecorderStatus.RECORDING) return@post
            // A storage failure is surfaced through the error field, but the pause still takes
            // effect.
            runCatching { s.onPaused() }.onFailure(::onStorageError)
            status = RecorderStatus.PAUSED
            pausedAtMs = System.currentTimeMillis()
            persistState(TripState.PAUSED)
            persistProgress()
            publish()
        }
    }

    fun resume() {
        handler.post {
            if (session == null || status != RecorderStatus.PAUSED) return@post
            // Accumulates the paused interval. For example, paused at 1_000 and resumed at 4_000
            // adds 3_000 ms.
            pausedAtMs?.let { pausedTotalMs += System.currentTimeMillis() - it }
            pausedAtMs = null
            status = RecorderStatus.RECORDING
            persistState(TripState.RECORDING)
            publish()
        }
    }

    /**
     * Stops the recording and finalizes the trip row. Suspends until the session is
     * closed and the trip finalized; runs non-cancellable. Callers that cannot suspend
     * use [stopAsync].
     */
    suspend fun stop() = withContext(NonCancellable) {
        // NonCancellable ensures a cancelled caller cannot leave the session half-closed or the
        // status stuck at STOPPING.
        lifecycle.withLock { stopLocked() }
    }

    /** Fire-and-forget stop for callers that cannot suspend. */
    fun stopAsync() {
        scope.launch { stop() }
    }

    private suspend fun stopLocked() {
        // Yields null when nothing is recording, making stop a no-op.
        val snapshot = withContext(recorderDispatcher) {
            val s = session ?: return@withContext null
            val t = trip ?: return@withContext null
            status = RecorderStatus.STOPPING
            publish()
            handler.removeCallbacks(tickRunnable)
            val now = System.currentTimeMillis()
            // Stopping while paused still counts the open pause interval.
            pausedAtMs?.let { pausedTotalMs += now - it }
            pausedAtMs = null
            // The session is cleared even when close fails, so the recorder can always return to
            // IDLE.
            runCatching { s.close() }.onFailure { Log.e(TAG, "Closing trip file failed", it) }
            session = null
            // The file length is read after close, so it includes the final flush. Paused time is
            // truncated to seconds, so 2_500 ms becomes 2.
            FinalSnapshot(
                tripId = t.id,
                endedAt = now,
                progress = progressOf(s.stats, files.dataFile(t.id).length()),
                pausedSeconds = pausedTotalMs / 1000,
                stats = s.stats,
            )
        } ?: return

        // One finalizeTrip call commits the end time, quality flags and totals, then
        // the trip is handed to the upload worker.
        try {
            withContext(dbDispatcher) {
                repository.finalizeTrip(
                    tripId = snapshot.tripId,
                    endedAt = snapshot.endedAt,
                    progress = snapshot.progress,
                    qualityFlags = snapshot.stats.qualityFlags(snapshot.pausedSeconds.toInt()),
                    pausedSeconds = snapshot.pausedSeconds,
                )
            }
            // Reached only when finalizeTrip succeeded.
            TripUploadWorker.enqueue(context, snapshot.tripId)
        } catch (e: Exception) {
            Log.e(TAG, "Finalizing trip ${snapshot.tripId} failed", e)
        } finally {
            // Runs on success and failure alike, so a later start is never blocked by a stale trip
            // or status.
            withContext(recorderDispatcher) {
                trip = null
                status = RecorderStatus.IDLE
                publish()
            }
        }
    }

    /** Marks a hazard at the current instant. Returns false when not recording. */
    fun markHazard(type: HazardType): Boolean {
        // A fast pre-check on the caller's thread using the published snapshot. Status is checked
        // again on the recorder thread because it may change before the post runs. True means the
        // mark was queued, not that it was written.
        if (_state.value.status != RecorderStatus.RECORDING) return false
        handler.post {
            val s = session ?: return@post
            if (status != RecorderStatus.RECORDING) return@post
            runCatching {
                s.markHazard(type, toEpochMs(SystemClock.elapsedRealtimeNanos()))
            }.onFailure(::onStorageError)
            publish()
            persistProgress()
        }
        return true
    }

    // --- sensor entry points ---

    fun onAccel(eventTimestampNs: Long, x: Float, y: Float, z: Float) {
        val s = session ?: return
        if (status != RecorderStatus.RECORDING) return
        try {
            s.onAccel(toEpochMs(eventTimestampNs), x, y, z)
        } catch (e: Exception) {
            onStorageError(e)
        }
    }

    fun onGyro(x: Float, y: Float, z: Float) {
        session?.onGyro(x, y, z)
    }

    fun onRotation(values: FloatArray) {
        session?.onRotation(values)
    }

    fun onLocation(loc: Location) {
        val s = session ?: return
        // Prefer the fix's elapsed-realtime stamp converted to epoch ms; fall back to
        // the fix's wall-clock time when it is not available.
        val fixTs = if (loc.elapsedRealtimeNanos > 0) {
            clockOffset() + loc.elapsedRealtimeNanos / 1_000_000
        } else {
            loc.time
        }
        s.onFix(
            GpsFix(
                lat = loc.latitude,
                lon = loc.longitude,
                speedMps = if (loc.hasSpeed()) loc.speed else null,
                bearing = if (loc.hasBearing()) loc.bearing else null,
                accuracyM = if (loc.hasAccuracy()) loc.accuracy else null,
                fixTsEpochMs = fixTs,
            )
        )
    }

    /**
     * Finishes any trips left in RECORDING/PAUSED other than the active one: repairs
     * each data file, recomputes summary stats, and enqueues the upload pipeline.
     */
    suspend fun recoverOrphans() = lifecycle.withLock {
        // Read on the recorder thread. The held lifecycle lock keeps it unchanged while the
        // orphans are processed.
        val activeId = withContext(recorderDispatcher) { trip?.id }
        val orphans = repository.getTripsInStates(setOf(TripState.RECORDING, TripState.PAUSED))
            .filter { it.id != activeId }
        for (orphan in orphans) {
            try {
                recoverTrip(orphan)
            } catch (e: Exception) {
                // Finish the row with the stats it already carries so the other
                // orphans are still processed.
                Log.e(TAG, "Recovery of trip ${orphan.id} failed; finalizing with last known stats", e)
                runCatching {
                    // With no recovered stats, the end time is set to the start time, giving a
                    // zero duration. runCatching lets the loop continue even if this write fails.
                    repository.finalizeTrip(
                        tripId = orphan.id,
                        endedAt = orphan.startedAt,
                        progress = TripProgress(
                            totalSamples = orphan.totalSamples,
                            totalDistance = orphan.totalDistance,
                            avgSpeed = orphan.avgSpeed,
                            maxSpeed = orphan.maxSpeed,
                            fileSizeBytes = files.dataFile(orphan.id).length(),
                            hazardTagCount = orphan.hazardTagCount,
                        ),
                        qualityFlags = QualityFlags(),
                        pausedSeconds = 0L,
                    )
                }
            }
            // The orphan is handed to the upload pipeline whether or not recovery succeeded.
            TripUploadWorker.enqueue(context, orphan.id)
        }
    }

    /**
     * File repair and the database write run on IO, off the recorder thread.
     */
    private suspend fun recoverTrip(orphan: Trip) = withContext(Dispatchers.IO) {
        val file = files.dataFile(orphan.id)
        val stats = TripStatsAccumulator()
        // A missing or empty file leaves the stats empty, so endedAt falls back to startedAt and
        // the size is 0.
        if (file.exists() && file.length() > 0) {
            // The accumulator is fed with each line recovered by the repair.
            val result = GzipRepair.repair(file) { stats.addLine(it.json) }
            Log.i(TAG, "Recovered trip ${orphan.id}: $result")
        }
        repository.finalizeTrip(
            tripId = orphan.id,
            endedAt = stats.lastSampleTs ?: orphan.startedAt,
            progress = progressOf(stats, if (file.exists()) file.length() else 0L),
            qualityFlags = stats.qualityFlags(0),
            pausedSeconds = 0,
        )
    }

    // --- internals (recorder thread) ---

    private fun tick() {
        val s = session ?: return
        tickCount++
        try {
            // Flushes every tick but fsyncs only on ticks 10, 20, and so on, which is every ~10 s
            // at TICK_MS.
            s.flush(sync = tickCount % FSYNC_EVERY_TICKS == 0L)
        } catch (e: Exception) {
            onStorageError(e)
        }
        publish()
        // Writes the trip row on ticks 5, 10, and so on, which is about every 5 s.
        if (tickCount % PERSIST_EVERY_TICKS == 0L) persistProgress()
    }

    /**
     * Records a storage failure for the UI instead of crashing; only the first failure
     * is logged, later ones overwrite the message.
     */
    private fun onStorageError(t: Throwable) {
        // The error is cleared only by start, so it stays visible for the rest of the recording.
        if (error == null) Log.e(TAG, "Trip storage error", t)
        error = "Storage error: ${t.message ?: t.javaClass.simpleName}"
    }

    /** Lazily sampled offset between the wall clock and elapsedRealtime. */
    private fun clockOffset(): Long =
        clockOffsetMs ?: (System.currentTimeMillis() - SystemClock.elapsedRealtime()).also { clockOffsetMs = it }

    /**
     * Converts an elapsedRealtimeNanos timestamp to epoch ms, using the current wall
     * clock instead when the converted time deviates from it by more than
     * [MAX_CLOCK_SKEW_MS].
     */
    private fun toEpochMs(elapsedRealtimeNs: Long): Long {
        val now = System.currentTimeMillis()
        val ts = clockOffset() + elapsedRealtimeNs / 1_000_000
        // Example: if the converted time is 12_000 ms away from now, which is more than 10_000,
        // the current wall clock is used instead.
        return if (abs(ts - now) > MAX_CLOCK_SKEW_MS) now else ts
    }

    private fun persistState(state: TripState) {
        val id = trip?.id ?: return
        // Fire-and-forget. dbDispatcher runs these writes one at a time, off the recorder thread.
        scope.launch(dbDispatcher) {
            runCatching { repository.updateState(id, state) }
                .onFailure { Log.e(TAG, "updateState failed", it) }
        }
    }

    private fun persistProgress() {
        val s = session ?: return
        val id = trip?.id ?: return
        // Computed on the recorder thread before launching, so the coroutine never touches the
        // mutable session.
        val progress = progressOf(s.stats, s.fileSizeBytes)
        scope.launch(dbDispatcher) {
            runCatching { repository.updateProgress(id, progress) }
                .onFailure { Log.e(TAG, "updateProgress failed", it) }
        }
    }

    private fun progressOf(stats: TripStatsAccumulator, fileSize: Long) = TripProgress(
        totalSamples = stats.sampleCount,
        totalDistance = stats.distanceMeters.toFloat(),
        avgSpeed = stats.avgSpeedMps,
        maxSpeed = stats.maxSpeedMps,
        fileSizeBytes = fileSize,
        hazardTagCount = stats.tagCount,
    )

    private fun publish() {
        val s = session
        val t = trip
        val fix = s?.latestFix
        // A fresh immutable snapshot each time. With no session, counts fall back to zero and the
        // profile to BALANCED.
        _state.value = RecorderState(
            status = status,
            trip = t,
            totalSamples = s?.stats?.sampleCount ?: 0,
            distanceMeters = s?.stats?.distanceMeters?.toFloat() ?: 0f,
            avgSpeedMps = s?.stats?.avgSpeedMps ?: 0f,
            currentSpeedMps = fix?.speedMps,
            lat = fix?.lat,
            lon = fix?.lon,
            gpsAccuracy = fix?.accuracyM,
            hazardTagCount = s?.stats?.tagCount ?: 0,
            samplingProfile = t?.samplingProfile ?: SamplingProfile.BALANCED,
            error = error,
        )
    }

    /**
     * Captured on the recorder thread so the database write can run after the session has been
     * nulled.
     */
    private class FinalSnapshot(
        val tripId: String,
        val endedAt: Long,
        val progress: TripProgress,
        val pausedSeconds: Long,
        val stats: TripStatsAccumulator,
    )

    private companion object {
        const val TAG = "TripRecorder"
        const val TICK_MS = 1_000L
        /** fsync cadence: every 10 ticks. */
        const val FSYNC_EVERY_TICKS = 10L
        /** Trip-row progress persistence cadence (~5s). */
        const val PERSIST_EVERY_TICKS = 5L
        const val MAX_CLOCK_SKEW_MS = 10_000L
    }
}
