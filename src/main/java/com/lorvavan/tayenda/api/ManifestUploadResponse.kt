/*
 * Holds the server's reply to a manifest upload, which pairs the local trip ID with the server's
 * own trip ID.
 */
package com.lorvavan.tayenda.api

import com.google.gson.annotations.SerializedName

data class ManifestUploadResponse(
        @SerializedName("trip_id") val tripId: String,
        @SerializedName("server_trip_id") val serverTripId: String,
        @SerializedName("timestamp") val timestamp: Long,
        @SerializedName("status") val status: String
)
