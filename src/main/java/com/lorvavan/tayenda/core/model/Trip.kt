package com.lorvavan.tayenda.core.model

/**
 * Summary of a recorded trip and its upload progress.
 */
data class Trip(
    val id: String,
    val startedAt: Long,
    val endedAt: Long? = null,
    val state: TripState = TripState.RECORDING,
    val mountType: MountType = MountType.UNKNOWN,
    val mountQuality: MountQuality = MountQuality.UNKNOWN,
    val mountQualityRms: Float = 0f,
    val vehicleType: VehicleType = VehicleType.CAR,
    val roadSurface: RoadSurface = RoadSurface.UNKNOWN,
    val samplingProfile: SamplingProfile = SamplingProfile.BALANCED,
    val totalSamples: Long = 0,
    val totalDistance: Float = 0f,
    val avgSpeed: Float = 0f,
    val maxSpeed: Float = 0f,
    val uploadStatus: UploadStatus = UploadStatus.PENDING,
    val fileSizeBytes: Long = 0,
    val chunkCount: Int = 0,
    val chunksUploaded: Int = 0,
    /** Number of hazard tags recorded this trip */
    val hazardTagCount: Int = 0,
    val lastError: String? = null
)
