package com.lorvavan.tayenda.core.model

/**
 * Configuration for starting a new trip.
 */
data class TripConfig(
    val mountType: MountType,
    val mountQuality: MountQuality,
    val mountQualityRms: Float,
    val vehicleType: VehicleType,
    val roadSurface: RoadSurface,
    val samplingProfile: SamplingProfile,
)
