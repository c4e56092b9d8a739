/*
 * Holds the device details sent when registering a device; Gson writes each field under its
 * snake_case key from @SerializedName.
 */
package com.lorvavan.tayenda.api

import com.google.gson.annotations.SerializedName

data class DeviceRegistrationRequest(
        @SerializedName("hashed_device_id") val hashedDeviceId: String,
        @SerializedName("model") val model: String,
        @SerializedName("os_version") val osVersion: String,
        @SerializedName("app_version") val appVersion: String
)
