/*
 * Builds device descriptors on demand from Android system settings and build constants, with no
 * state kept between calls. The device id is never returned raw; only its SHA-256 hex digest
 * leaves this object.
 */
package com.lorvavan.tayenda.core.domain

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

object DeviceIdentifier {

    fun getHashedDeviceId(context: Context): String {
        // If the setting is missing, every such device hashes the same fallback string and so gets
        // an identical id.
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: "unknown_device"

        return sha256(androidId)
    }

    private fun sha256(input: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        // Each byte becomes two lowercase hex digits, negatives included, so the result is always
        // 64 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    fun getDeviceModel(): String {
        return "${Build.MANUFACTURER} ${Build.MODEL}"
    }

    fun getOsVersion(): String {
        return "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
    }
}
