/*
 * Grades the device mount; a new Trip defaults to UNKNOWN.
 */
package com.lorvavan.tayenda.core.model

enum class MountQuality {
    GOOD,
    OK,
    POOR,
    UNKNOWN
}
