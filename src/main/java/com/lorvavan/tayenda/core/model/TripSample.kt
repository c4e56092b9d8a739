package com.lorvavan.tayenda.core.model

/**
 * One NDJSON line of the raw trip log: a snapshot of the latest value of every stream at the moment
 * an accelerometer sample arrives.
 *
 * Nullable scalars serialize to JSON `null`; the `float[]` vectors serialize to flat number arrays,
 * or are omitted entirely when absent.
 *
 * @property tsEpochMs timestamp of the accelerometer sample (milliseconds).
 * @property lat GPS latitude (degrees); `null` before the first GPS fix.
 * @property lon GPS longitude (degrees); `null` before the first GPS fix.
 * @property speedMps GPS speed (m/s).
 * @property bearing GPS bearing (degrees).
 * @property gpsAccuracy GPS horizontal accuracy (meters).
 * @property fixTsEpochMs timestamp of the GPS fix backing this sample.
 * @property accX acceleration X.
 * @property accY acceleration Y.
 * @property accZ acceleration Z.
 * @property gyro optional gyroscope `[gx, gy, gz]`; omitted when null or shorter than three values.
 * @property rotationVector optional rotation vector; omitted when null.
 * @property flags sample flag bitfield.
 */
class TripSample(
    val tsEpochMs: Long,
    val lat: Double?,
    val lon: Double?,
    val speedMps: Float?,
    val bearing: Float?,
    val gpsAccuracy: Float?,
    val fixTsEpochMs: Long?,
    val accX: Float,
    val accY: Float,
    val accZ: Float,
    val gyro: FloatArray?,
    val rotationVector: FloatArray?,
    val flags: Int = 0,
) {
    /** Serializes this sample to a single NDJSON line (no trailing newline). */
    fun toNdjsonLine(): String = buildString(256) {
        // Every key except the optional vectors is always written, so readers see a fixed field
        // set; absent scalars appear as the literal null, not as a missing key.
        append("{\"ts\":").append(tsEpochMs)
        append(",\"lat\":").append(num(lat))
        append(",\"lon\":").append(num(lon))
        append(",\"spd\":").append(num(speedMps))
        append(",\"brg\":").append(num(bearing))
        append(",\"gps_acc\":").append(num(gpsAccuracy))
        // A Long is always finite, so it needs no num() check, only the null mapping.
        append(",\"fix_ts\":").append(fixTsEpochMs?.toString() ?: "null")
        // Non-finite axes become null inside the array, e.g. (NaN, 1.0, 9.8) gives [null,1.0,9.8],
        // so the array length stays three.
        append(",\"acc_d\":[").append(num(accX)).append(',').append(num(accY)).append(',')
            .append(num(accZ)).append(']')
        // A gyro array shorter than three drops the whole key, so no partial vector is written;
        // extra values past the third are ignored.
        gyro?.let { g ->
            if (g.size >= 3) {
                append(",\"gyro_d\":[").append(num(g[0])).append(',').append(num(g[1])).append(',')
                    .append(num(g[2])).append(']')
            }
        }
        // Unlike gyro, every value is written whatever the length; an empty array yields "rot":[].
        rotationVector?.let { r ->
            append(",\"rot\":[")
            r.forEachIndexed { i, v ->
                if (i > 0) append(',')
                append(num(v))
            }
            append(']')
        }
        append(",\"flags\":").append(flags)
        append('}')
    }

    /**
     * Both num overloads map NaN and ±Infinity to null, since bare NaN or Infinity tokens are not
     * valid JSON.
     */
    companion object {
        /** Formats a scalar for JSON, mapping a missing/non-finite value to the token `null`. */
        private fun num(v: Float?): String =
            if (v == null || !v.isFinite()) "null" else v.toString()

        /** Double variant of [num]. */
        private fun num(v: Double?): String =
            if (v == null || !v.isFinite()) "null" else v.toString()

        /**
         * Builds a hazard-tag line: an in-NDJSON tag marker, not a sensor sample.
         */
        fun tagLine(tsEpochMs: Long, lat: Double?, lon: Double?, tag: HazardType): String =
            "{\"type\":\"tag\",\"ts\":$tsEpochMs,\"lat\":${num(lat)},\"lon\":${num(lon)}," +
                "\"tag\":\"${tag.name}\"}"
    }
}
