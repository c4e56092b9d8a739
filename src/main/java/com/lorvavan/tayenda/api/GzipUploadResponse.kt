/*
 * Holds the server's reply to a gzip upload; artifactPath is the only nullable field, so the reply
 * may leave it out.
 */
package com.lorvavan.tayenda.api

import com.google.gson.annotations.SerializedName

data class GzipUploadResponse(
        @SerializedName("trip_id") val tripId: String,
        @SerializedName("status") val status: String,
        @SerializedName("chunks_received") val chunksReceived: Int,
        @SerializedName("samples_received") val samplesReceived: Long,
        @SerializedName("artifact_path") val artifactPath: String?
)
