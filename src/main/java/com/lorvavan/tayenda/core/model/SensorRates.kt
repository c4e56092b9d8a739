package com.lorvavan.tayenda.core.model

/**
 * Sensor sampling rates in Hz (samples per second); the GPS rate may be fractional.
 */
data class SensorRates(
    val accelHz: Int,
    val gyroHz: Int,
    val rotationHz: Int,
    val gpsHz: Float
)
