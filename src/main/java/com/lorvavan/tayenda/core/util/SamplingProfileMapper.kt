package com.lorvavan.tayenda.core.util

import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.SensorRates

/** Maps a sampling profile to sensor rates and the derived sampling periods. */
object SamplingProfileMapper {
    /**
     * The when is exhaustive, so a new profile will not compile until it is mapped here.
     */
    fun sensorRates(profile: SamplingProfile): SensorRates = when (profile) {
        // HIGH gives a 10,000 µs motion period, a 20,000 µs rotation period and a 500 ms location
        // interval.
        SamplingProfile.HIGH -> SensorRates(
            accelHz = 100,
            gyroHz = 100,
            rotationHz = 50,
            gpsHz = 2.0f
        )
        SamplingProfile.BALANCED -> SensorRates(
            accelHz = 50,
            gyroHz = 50,
            rotationHz = 25,
            gpsHz = 1.0f
        )
        // ECO gives 40,000 µs motion, 100,000 µs rotation and 2,000 ms location. The motion period
        // comes from accelHz only.
        SamplingProfile.ECO -> SensorRates(
            accelHz = 25,
            gyroHz = 25,
            rotationHz = 10,
            gpsHz = 0.5f
        )
    }

    /** Motion sensor period in microseconds, derived from the accelerometer rate. */
    fun motionPeriodUs(profile: SamplingProfile): Int =
        1_000_000 / sensorRates(profile).accelHz

    /** Rotation sensor period in microseconds. */
    fun rotationPeriodUs(profile: SamplingProfile): Int =
        1_000_000 / sensorRates(profile).rotationHz

    /** Location update interval, in milliseconds. */
    fun locationIntervalMs(profile: SamplingProfile): Long =
        (1000f / sensorRates(profile).gpsHz).toLong()
}
