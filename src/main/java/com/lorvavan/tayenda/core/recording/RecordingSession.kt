package com.lorvavan.tayenda.core.recording

import com.lorvavan.tayenda.core.data.GzipRepair
import com.lorvavan.tayenda.core.data.NdjsonTripWriter
import com.lorvavan.tayenda.core.model.HazardType
import com.lorvavan.tayenda.core.model.TripSample

/**
 * Per-trip recorder state. It assembles raw samples into NDJSON lines (one line per accelerometer
 * sample carrying the latest gyro/rotation/GPS), writes them through the [NdjsonTripWriter], and
 * folds every line into a [TripStatsAccumulator].
 *
 * Only an accelerometer callback emits a sample line.
 *
 * Lifecycle: [open] → the `on*` callbacks while recording → [onPaused] on a pause → [close] on a
 * terminal stop.
 */
class RecordingSession private constructor(
    val tripId: String,
    private val writer: NdjsonTripWriter,
    val stats: TripStatsAccumulator,
) {
    private val assembler = SampleAssembler()

    /** The most recent assembled sample. */
    var lastSample: TripSample? = null
        private set

    /** Latest GPS fix seen by the assembler. */
    val latestFix: GpsFix? get() = assembler.latestFix

    /** On-disk size of the live trip file. */
    val fileSizeBytes: Long get() = writer.getFileSizeBytes()

    /**
     * Assembles one NDJSON line anchored at this accelerometer sample, writes it, and folds it into
     * the live stats.
     */
    fun onAccel(tsEpochMs: Long, x: Float, y: Float, z: Float) {
        // The line is written before stats and lastSample change, so if writeLine throws they do
        // not count a sample missing from the file.
        val sample = assembler.assemble(tsEpochMs, x, y, z)
        writer.writeLine(sample.toNdjsonLine())
        stats.addSample(
            sample.tsEpochMs, sample.lat, sample.lon, sample.speedMps, sample.gpsAccuracy,
            sample.fixTsEpochMs,
        )
        lastSample = sample
    }

    fun onGyro(x: Float, y: Float, z: Float) = assembler.onGyro(x, y, z)
    fun onRotation(values: FloatArray) = assembler.onRotation(values)

    fun onFix(fix: GpsFix) {
        assembler.onFix(fix)
    }

    /**
     * Records a hazard tag at `tsEpochMs`: appends a `{"type":"tag",…tag}` line at the current
     * position, counts it, and flushes.
     */
    fun markHazard(type: HazardType, tsEpochMs: Long) {
        // Uses the latest fix whatever its age; before any fix the tag carries null lat and lon.
        val fix = assembler.latestFix
        writer.writeLine(TripSample.tagLine(tsEpochMs, fix?.lat, fix?.lon, type))
        stats.addTag()
        // Tags are rare, so each is flushed at once without a sync, unlike the pause boundary
        // below.
        writer.flush()
    }

    /**
     * Marks a pause boundary — flushes to disk with sync and breaks the running-distance chain so
     * the paused interval adds zero path.
     */
    fun onPaused() {
        // The sync happens before the chain break, so everything recorded up to the pause is on
        // disk first.
        writer.flush(true)
        stats.breakDistanceChain()
    }

    /** Flushes the writer, optionally with sync. */
    fun flush(sync: Boolean = false) = writer.flush(sync)

    /** Normal terminal close of the writer. */
    fun close() = writer.close()

    /** Test-only: abandons the writer without a normal close. */
    internal fun abandonForTest() = writer.abandonForTest()

    companion object {
        /**
         * Opens the trip's writer and seeds a live [TripStatsAccumulator] from every line of any
         * existing file. The returned [GzipRepair.Result] is the writer's open result.
         */
        fun open(tripId: String, writer: NdjsonTripWriter): Pair<RecordingSession, GzipRepair.Result?> {
            val stats = TripStatsAccumulator()
            // Replays every existing line into the stats before any new sample, so counters resume
            // from the file's contents rather than from zero.
            val repair = writer.open { line -> stats.addLine(line.json) }
            stats.breakDistanceChain() // resume must not bridge the earlier distance
            return RecordingSession(tripId, writer, stats) to repair
        }
    }
}
