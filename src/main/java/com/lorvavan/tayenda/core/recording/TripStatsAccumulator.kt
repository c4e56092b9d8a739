package com.lorvavan.tayenda.core.recording

import com.google.gson.JsonObject
import com.lorvavan.tayenda.core.model.QualityFlags

/**
 * One-pass accumulator for the stats carried in trip meta
 * (distance, sample counts, speed, quality flags). [DistanceAccumulator]
 * owns the distance math.
 *
 * Feed it the recorded JSONL lines in order: one [addLine] per line,
 * [addTag] per tag, [breakDistanceChain] at every pause/resume segment
 * boundary. Then read the getters.
 *
 * - Fix dedup: distance advances only when lat/lon are present and the
 *   fix is new — when a fix time is given, only when it differs from the
 *   last one; otherwise only when the coordinates differ.
 * - The paused time is not tracked here; callers pass their own value
 *   into [qualityFlags].
 */
class TripStatsAccumulator {

    var sampleCount: Long = 0
        private set
    var tagCount: Int = 0
        private set
    var firstSampleTs: Long? = null
        private set
    var lastSampleTs: Long? = null
        private set

    private val distance = DistanceAccumulator()
    private var lastFixTs: Long? = null
    private var lastLat: Double? = null
    private var lastLon: Double? = null

    private var speedSum = 0.0
    private var speedCount = 0L
    var maxSpeedMps: Float = 0f
        private set

    val distanceMeters: Double get() = distance.totalMeters

    val avgSpeedMps: Float
        get() = if (speedCount > 0) (speedSum / speedCount).toFloat() else 0f

    // Quality counters
    var lowGpsSamples: Int = 0
        private set
    var lowSpeedSamples: Int = 0
        private set
    var stationarySamples: Int = 0
        private set

    /** Feed one sample with primitive fields. */
    fun addSample(
        ts: Long,
        lat: Double?,
        lon: Double?,
        speedMps: Float?,
        gpsAccuracy: Float?,
        fixTs: Long?
    ) {
        sampleCount++
        if (firstSampleTs == null) firstSampleTs = ts
        // Keeps the largest ts seen, so an out-of-order line never moves lastSampleTs back, while
        // firstSampleTs is simply the first ts fed.
        lastSampleTs = (lastSampleTs ?: ts).let { if (ts > it) ts else it }

        // Low GPS means a missing coordinate, a missing accuracy, or accuracy above 20 m.
        if (lat == null || lon == null || gpsAccuracy == null || gpsAccuracy > LOW_GPS_ACCURACY_M) lowGpsSamples++
        if (speedMps != null) {
            // The thresholds nest, so a speed under 0.5 m/s counts as both stationary and low
            // speed. A null speed counts as neither.
            if (speedMps < LOW_SPEED_MPS) lowSpeedSamples++
            if (speedMps < STATIONARY_SPEED_MPS) stationarySamples++
        }

        if (lat != null && lon != null) {
            // Distance-dedup: advance distance at most once per new fix.
            val isNewFix = if (fixTs != null) {
                // With a fix time, a repeated time is the same fix even if the coordinates differ.
                fixTs != lastFixTs
            } else {
                lat != lastLat || lon != lastLon
            }
            if (isNewFix) {
                // Stores null when the fix has no time, so the next timed sample always counts as
                // new.
                lastFixTs = fixTs
                lastLat = lat
                lastLon = lon
                // Falls back to the sample ts when the fix carries no time of its own.
                distance.onFix(lat, lon, gpsAccuracy, fixTs ?: ts)

                // Speed stats update only on a new fix with accuracy at most 30 m and a speed of 0
                // to 60 m/s. Other samples leave the average and max unchanged.
                if (speedMps != null && gpsAccuracy != null && gpsAccuracy <= 30f) {
                    // Ignore implausible speeds.
                    if (speedMps in 0f..60f) {
                        speedSum += speedMps
                        speedCount++
                        maxSpeedMps = maxOf(maxSpeedMps, speedMps)
                    }
                }
            }
        }
    }

    /**
     * Feed one recorded JSONL line. Tag lines count as tags; sample
     * lines with a missing/non-numeric `ts` are ignored entirely.
     */
    fun addLine(json: JsonObject) {
        if (json.stringOrNull("type") == "tag") {
            addTag()
            return
        }
        // Runs after the tag check, so a tag line without ts still counts as a tag.
        val ts = json.longOrNull("ts") ?: return
        addSample(
            ts = ts,
            lat = json.doubleOrNull("lat"),
            lon = json.doubleOrNull("lon"),
            speedMps = json.doubleOrNull("spd")?.toFloat(),
            gpsAccuracy = json.doubleOrNull("gps_acc")?.toFloat(),
            fixTs = json.longOrNull("fix_ts")
        )
    }

    fun addTag() {
        tagCount++
    }

    /** Pause/resume segment boundary: the next fix must not link across it. */
    fun breakDistanceChain() {
        // With the last-fix state cleared, the first fix after resume is always new, even if it
        // repeats the previous fix time or position.
        distance.resetAnchor()
        lastFixTs = null
        lastLat = null
        lastLon = null
    }

    /** The quality block of the trip meta, with [pausedSeconds] from the caller. */
    fun qualityFlags(pausedSeconds: Int): QualityFlags = QualityFlags(
        lowGpsSamples,
        lowSpeedSamples,
        stationarySamples,
        pausedSeconds
    )

    companion object {
        const val LOW_GPS_ACCURACY_M = 20f
        const val LOW_SPEED_MPS = 2.5f
        const val STATIONARY_SPEED_MPS = 0.5f
    }
}
