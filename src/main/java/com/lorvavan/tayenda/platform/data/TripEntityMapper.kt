/*
 * Converts between the stored TripEntity, whose enum fields hold name strings, and the core Trip
 * model. Reading parses each name through enumOr, so an unknown name falls back to a per-field
 * default instead of throwing, while writing stores each enum's name. captureMode, qualityScore,
 * lastChunkSeq and createdAt are not read into Trip, and on write they get fixed values or
 * defaults.
 */
package com.lorvavan.tayenda.platform.data

import com.lorvavan.tayenda.core.model.MountQuality
import com.lorvavan.tayenda.core.model.MountType
import com.lorvavan.tayenda.core.model.RoadSurface
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.Trip
import com.lorvavan.tayenda.core.model.TripState
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.core.model.VehicleType

/**
 * Unknown state names load as COMPLETED and unknown sampling profiles as BALANCED; for example, a
 * stored state "FOO" becomes TripState.COMPLETED.
 */
fun TripEntity.toModel(): Trip = Trip(
    id = id,
    startedAt = startedAt,
    endedAt = endedAt,
    state = enumOr(state, TripState.COMPLETED),
    mountType = enumOr(mountType, MountType.UNKNOWN),
    mountQuality = enumOr(mountQuality, MountQuality.UNKNOWN),
    mountQualityRms = mountQualityRms,
    vehicleType = enumOr(vehicleType, VehicleType.UNKNOWN),
    roadSurface = enumOr(roadSurface, RoadSurface.UNKNOWN),
    samplingProfile = enumOr(samplingProfile, SamplingProfile.BALANCED),
    totalSamples = totalSamples,
    totalDistance = totalDistance,
    avgSpeed = avgSpeed,
    maxSpeed = maxSpeed,
    uploadStatus = enumOr(uploadStatus, UploadStatus.PENDING),
    fileSizeBytes = fileSizeBytes,
    chunkCount = chunkCount,
    chunksUploaded = chunksUploaded,
    hazardTagCount = hazardTagCount,
    lastError = lastError,
)

/**
 * captureMode is always "ACCEL_ONLY", qualityScore null and lastChunkSeq 0, and createdAt takes
 * the time this runs.
 */
fun Trip.toNewEntity(): TripEntity = TripEntity(
    id = id,
    startedAt = startedAt,
    endedAt = endedAt,
    state = state.name,
    captureMode = "ACCEL_ONLY",
    mountType = mountType.name,
    mountQuality = mountQuality.name,
    mountQualityRms = mountQualityRms,
    vehicleType = vehicleType.name,
    roadSurface = roadSurface.name,
    samplingProfile = samplingProfile.name,
    totalSamples = totalSamples,
    totalDistance = totalDistance,
    avgSpeed = avgSpeed,
    maxSpeed = maxSpeed,
    qualityScore = null,
    uploadStatus = uploadStatus.name,
    fileSizeBytes = fileSizeBytes,
    chunkCount = chunkCount,
    chunksUploaded = chunksUploaded,
    lastChunkSeq = 0,
    lastError = lastError,
    hazardTagCount = hazardTagCount,
)

/**
 * enumValueOf needs an exact, case-sensitive name, so "completed" fails; runCatching turns that
 * failure into the fallback.
 */
private inline fun <reified T : Enum<T>> enumOr(value: String, fallback: T): T =
    runCatching { enumValueOf<T>(value) }.getOrDefault(fallback)
