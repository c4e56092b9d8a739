/*
 * Sampling profiles for a trip; a new Trip defaults to BALANCED.
 */
package com.lorvavan.tayenda.core.model

enum class SamplingProfile {
    HIGH,
    BALANCED,
    ECO
}
