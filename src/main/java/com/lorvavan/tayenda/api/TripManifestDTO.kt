/*
 * Turns the core TripManifest model into the JSON body for a trip, with Gson field names fixed by
 * the SerializedName annotations. fromManifest copies the scalar fields and writes each enum as
 * its constant name. It also flattens the manifest's quality flags into a nested QualityFlagsDTO.
 */
package com.lorvavan.tayenda.api

import com.google.gson.annotations.SerializedName
import com.lorvavan.tayenda.core.model.QualityFlags
import com.lorvavan.tayenda.core.model.TripManifest

/**
 * The Kotlin property names differ from the wire keys, so renaming a property leaves the JSON
 * unchanged, while editing an annotation changes the keys written.
 */
data class TripManifestDTO(
    @SerializedName("trip_id") val tripId: String,
    @SerializedName("version") val version: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("mount_type") val mountType: String,
    @SerializedName("vehicle_type") val vehicleType: String,
    @SerializedName("road_surface") val roadSurface: String,
    @SerializedName("sampling_profile") val samplingProfile: String,
    @SerializedName("start_time") val startTime: Long,
    @SerializedName("end_time") val endTime: Long?,
    @SerializedName("total_samples") val totalSamples: Long,
    @SerializedName("total_distance") val totalDistance: Float,
    @SerializedName("avg_speed") val avgSpeed: Float,
    @SerializedName("mount_quality") val mountQuality: Float,
    @SerializedName("quality_flags") val qualityFlags: QualityFlagsDTO
) {
    companion object {
        /**
         * Several values are renamed on the way: hashedDeviceId is sent as device_id, startedAt
         * and endedAt as start_time and end_time, and mountQualityRms as mount_quality. endedAt is
         * passed through as is, so endTime is null when the manifest has no end. Because enums go
         * out via .name, renaming an enum constant changes the string in the payload.
         */
        fun fromManifest(manifest: TripManifest): TripManifestDTO {
            // Missing flags fall back to a default QualityFlags instance
            val qualityFlags = manifest.qualityFlags ?: QualityFlags()
            // pausedSeconds fills the paused field, while the other three flags take sample
            // counts, so the nested object mixes seconds with counts.
            return TripManifestDTO(
                tripId = manifest.tripId,
                version = manifest.version,
                deviceId = manifest.hashedDeviceId,
                mountType = manifest.mountType.name,
                vehicleType = manifest.vehicleType.name,
                roadSurface = manifest.roadSurface.name,
                samplingProfile = manifest.samplingProfile.name,
                startTime = manifest.startedAt,
                endTime = manifest.endedAt,
                totalSamples = manifest.totalSamples,
                totalDistance = manifest.totalDistance,
                avgSpeed = manifest.avgSpeed,
                mountQuality = manifest.mountQualityRms,
                qualityFlags = QualityFlagsDTO(
                    paused = qualityFlags.pausedSeconds,
                    lowGps = qualityFlags.lowGpsSamples,
                    lowSpeed = qualityFlags.lowSpeedSamples,
                    stationary = qualityFlags.stationarySamples
                )
            )
        }
    }
}
