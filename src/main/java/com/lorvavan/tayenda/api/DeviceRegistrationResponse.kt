/*
 * Holds the server's reply to device registration, which Gson reads from snake_case keys.
 */
package com.lorvavan.tayenda.api

import com.google.gson.annotations.SerializedName

data class DeviceRegistrationResponse(
        @SerializedName("user_uuid") val userUuid: String,
        @SerializedName("api_key") val apiKey: String,
        @SerializedName("status") val status: String
)
