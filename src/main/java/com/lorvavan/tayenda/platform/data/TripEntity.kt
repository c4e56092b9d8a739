package com.lorvavan.tayenda.platform.data

/** One stored trip; enum-valued fields are kept as their names. */
data class TripEntity(
    val id: String,
    val startedAt: Long,
    val endedAt: Long?,
    val state: String,                 // TripState
    val captureMode: String,
    val mountType: String,             // MountType
    val mountQuality: String,          // MountQuality
    val mountQualityRms: Float,
    val vehicleType: String,           // VehicleType
    val roadSurface: String,           // RoadSurface
    val samplingProfile: String,       // SamplingProfile
    val totalSamples: Long,
    val totalDistance: Float,
    val avgSpeed: Float,
    val maxSpeed: Float,
    val qualityScore: Float?,
    val uploadStatus: String,          // UploadStatus
    val fileSizeBytes: Long,
    val chunkCount: Int,
    val chunksUploaded: Int,
    val lastChunkSeq: Int,
    val createdAt: Long = System.currentTimeMillis(),
    val lastError: String? = null,
    val hazardTagCount: Int = 0,
)
