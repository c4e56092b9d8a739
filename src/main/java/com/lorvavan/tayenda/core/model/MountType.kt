/*
 * Kinds of device mount; a new Trip defaults to UNKNOWN.
 */
package com.lorvavan.tayenda.core.model

enum class MountType {
    RIGID,
    SNUG,
    LOOSE,
    UNKNOWN
}
