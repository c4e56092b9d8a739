/*
 * Immutable snapshot of a recording session: status, trip, live counters, last GPS readout, hazard
 * tag count and sampling profile. The defaults describe an idle recorder with nothing recorded.
 */
package com.lorvavan.tayenda.platform.recording

import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.Trip

data class RecorderState(
    val status: RecorderStatus = RecorderStatus.IDLE,
    val trip: Trip? = null,

    // Live counters
    val totalSamples: Long = 0L,
    val distanceMeters: Float = 0f,
    val avgSpeedMps: Float = 0f,
    val currentSpeedMps: Float? = null,

    // GPS live readout
    val lat: Double? = null,
    val lon: Double? = null,
    val gpsAccuracy: Float? = null,

    // Hazard tags in this session
    val hazardTagCount: Int = 0,

    val samplingProfile: SamplingProfile = SamplingProfile.BALANCED,
    val error: String? = null,
) {
    /**
     * True while a session is open, including when it is paused; IDLE and STOPPING both count as
     * inactive.
     */
    val isActive: Boolean
        get() = status == RecorderStatus.RECORDING || status == RecorderStatus.PAUSED
}
