package com.lorvavan.tayenda.core.recording

/**
 * GPS-derived distance accumulator. Distance comes from GPS fixes, not the accelerometer.
 *
 * **Up-front gating:** a fix with unknown accuracy, or whose accuracy exceeds [maxAccuracyM]
 * (default 30 m), is rejected before it touches the path length. Each leg is also rejected if it
 * implies an implausible speed (>[maxSpeedMps] from the prior anchor); a rejected fix does NOT
 * advance the anchor, so the next clean leg measures from the prior good fix.
 *
 * **Paused segments contribute zero distance:** the caller invokes [resetAnchor] on pause, so the
 * first fix after resume only re-anchors and no bridge leg is counted across the paused interval.
 */
class DistanceAccumulator(
    private val maxAccuracyM: Float = 30f,
    /** Default 60 m/s (216 km/h). */
    private val maxSpeedMps: Double = 60.0,
) {
    /** Accumulated great-circle path length in meters. */
    var totalMeters: Double = 0.0
        private set

    private var anchorLat = 0.0
    private var anchorLon = 0.0
    private var anchorTs = 0L
    private var hasAnchor = false

    /**
     * Offers a GPS fix. Returns true if accepted (anchors), false if rejected.
     * @param accuracyM horizontal accuracy in meters (null = unknown, rejected).
     * @param tsMs fix timestamp (used to bound implausible speeds; must be strictly increasing
     *   across accepted legs).
     */
    fun onFix(lat: Double, lon: Double, accuracyM: Float?, tsMs: Long): Boolean {
        // The explicit NaN test is needed because NaN > maxAccuracyM is false and would otherwise
        // pass the gate.
        if (accuracyM == null || accuracyM.isNaN() || accuracyM > maxAccuracyM) return false

        // The first accepted fix, or the first after resetAnchor, only anchors and adds zero
        // metres.
        if (!hasAnchor) {
            setAnchor(lat, lon, tsMs)
            return true
        }

        // Reject backward/stale timestamps without touching the anchor.
        if (tsMs <= anchorTs) return false

        // Same position: only advance the anchor time.
        if (lat == anchorLat && lon == anchorLon) {
            // A stationary fix still moves anchorTs forward, so the next leg's speed is measured
            // over the shorter interval since this fix.
            anchorTs = tsMs
            return true
        }

        val legM = GeoMath.haversineMeters(anchorLat, anchorLon, lat, lon)
        // dtSec is always positive here because tsMs <= anchorTs returned early, so the division
        // cannot divide by zero.
        val dtSec = (tsMs - anchorTs).toDouble() / 1000.0
        val speedMps = legM / dtSec
        // Example: a 150 m leg over 2 s is 75 m/s, above the 60 m/s default, so it is rejected and
        // the next fix measures from the old anchor over a longer interval.
        if (speedMps > maxSpeedMps) return false // implausible jump — keep the old anchor

        totalMeters += legM
        setAnchor(lat, lon, tsMs)
        return true
    }

    /**
     * Breaks the GPS chain. Call on pause/resume so the paused interval contributes no distance.
     * The next [onFix] re-anchors at zero additional distance.
     */
    fun resetAnchor() { hasAnchor = false }

    private fun setAnchor(lat: Double, lon: Double, tsMs: Long) {
        anchorLat = lat; anchorLon = lon; anchorTs = tsMs; hasAnchor = true
    }
}
