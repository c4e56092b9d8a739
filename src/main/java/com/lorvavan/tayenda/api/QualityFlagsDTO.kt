/*
 * Carries a trip's four quality counters under snake_case JSON keys; TripManifestDTO fills it from
 * QualityFlags.
 */
package com.lorvavan.tayenda.api

import com.google.gson.annotations.SerializedName

data class QualityFlagsDTO(
    @SerializedName("paused") val paused: Int,
    @SerializedName("low_gps") val lowGps: Int,
    @SerializedName("low_speed") val lowSpeed: Int,
    @SerializedName("stationary") val stationary: Int
)
