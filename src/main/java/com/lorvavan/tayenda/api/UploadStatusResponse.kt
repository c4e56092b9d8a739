/*
 * Holds the upload-status reply for one trip as Gson parses it: chunks received against chunks
 * expected, samples received, and whether the manifest arrived. message may be null.
 */
package com.lorvavan.tayenda.api

import com.google.gson.annotations.SerializedName

data class UploadStatusResponse(
    @SerializedName("trip_id") val tripId: String,
    @SerializedName("status") val status: String,
    @SerializedName("chunks_received") val chunksReceived: Int,
    @SerializedName("chunks_expected") val chunksExpected: Int,
    @SerializedName("samples_received") val samplesReceived: Long,
    @SerializedName("manifest_received") val manifestReceived: Boolean,
    @SerializedName("message") val message: String?
)
