package com.lorvavan.tayenda.core.recording

import com.lorvavan.tayenda.core.model.TripSample

/**
 * Assembles a [TripSample] from the streams it keeps a "latest value" of. Each stream callback
 * updates only its latest value; [assemble] is called on an accelerometer event, so only that
 * stream emits a sample.
 *
 * [assemble] snapshots whatever fix was latest at the accel timestamp. Not thread-safe.
 */
class SampleAssembler {

    /** Latest GPS fix. */
    var latestFix: GpsFix? = null
        private set

    private var gyro: FloatArray? = null
    private var rotation: FloatArray? = null

    /** Updates the gyroscope `[gx, gy, gz]` with a new array. */
    fun onGyro(x: Float, y: Float, z: Float) {
        // A fresh array each time means samples already assembled keep their own gyro values.
        gyro = floatArrayOf(x, y, z)
    }

    /** Updates the latest rotation vector; the values are copied. */
    fun onRotation(values: FloatArray) {
        // Copied because the caller may reuse its buffer; without the copy later writes to that
        // buffer would change stored and assembled samples.
        rotation = values.copyOf()
    }

    /** Folds in the latest GPS fix. */
    fun onFix(fix: GpsFix) {
        latestFix = fix
    }

    /**
     * Builds a [TripSample] keyed at the accelerometer timestamp ([tsEpochMs]) with the given
     * acceleration, the current GPS snapshot (nulls before the first fix), and the latest
     * gyro/rotation (null if not yet received).
     */
    fun assemble(tsEpochMs: Long, ax: Float, ay: Float, az: Float): TripSample {
        // Read once so every GPS field of the sample comes from the same fix even if onFix
        // replaces it meanwhile.
        val f = latestFix
        return TripSample(
            tsEpochMs = tsEpochMs,
            lat = f?.lat,
            lon = f?.lon,
            speedMps = f?.speedMps,
            bearing = f?.bearing,
            gpsAccuracy = f?.accuracyM,
            fixTsEpochMs = f?.fixTsEpochMs,
            accX = ax, accY = ay, accZ = az,
            gyro = gyro,
            rotationVector = rotation,
        )
    }
}
