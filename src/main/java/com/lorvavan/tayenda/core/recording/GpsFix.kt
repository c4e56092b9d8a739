package com.lorvavan.tayenda.core.recording

/**
 * Latest observed location fix (degrees; speed m/s; bearing degrees; accuracy meters).
 */
data class GpsFix(
    val lat: Double,
    val lon: Double,
    val speedMps: Float?,
    val bearing: Float?,
    val accuracyM: Float?,
    val fixTsEpochMs: Long,
)
