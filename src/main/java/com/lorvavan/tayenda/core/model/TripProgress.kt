package com.lorvavan.tayenda.core.model

/**
 * Running counters of a trip being recorded.
 */
data class TripProgress(
    val totalSamples: Long,
    val totalDistance: Float,
    val avgSpeed: Float,
    val maxSpeed: Float,
    val fileSizeBytes: Long,
    val hazardTagCount: Int,
)
