/*
 * Road surface kinds for a trip; a new Trip defaults to UNKNOWN.
 */
package com.lorvavan.tayenda.core.model

enum class RoadSurface {
    PAVED,
    GRAVEL,
    DIRT,
    MIXED,
    UNKNOWN
}
