package com.lorvavan.tayenda.core.model

/**
 * Counts of low-quality samples and paused time.
 */
data class QualityFlags(
    val lowGpsSamples: Int = 0,
    val lowSpeedSamples: Int = 0,
    val stationarySamples: Int = 0,
    val pausedSeconds: Int = 0
)
