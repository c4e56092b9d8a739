package com.lorvavan.tayenda.core.model

/**
 * Trip Manifest — metadata describing a single trip.
 */
data class TripManifest(
    val tripId: String,
    val version: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val osVersion: String,
    val hashedDeviceId: String,
    val startedAt: Long,
    val endedAt: Long? = null,
    val mountType: MountType,
    val mountQuality: MountQuality,
    val mountQualityRms: Float,
    val vehicleType: VehicleType,
    val roadSurface: RoadSurface,
    val samplingProfile: SamplingProfile,
    val sensorRates: SensorRates,
    val totalSamples: Long = 0L,
    val totalDistance: Float = 0f,
    val avgSpeed: Float = 0f,
    val maxSpeed: Float = 0f,
    val durationSeconds: Long = 0L,
    val pausedSeconds: Long = 0L,
    val hazardTagCount: Int = 0,
    val qualityFlags: QualityFlags = QualityFlags(),
)
