package com.lorvavan.tayenda.core.recording

import com.google.gson.JsonElement
import com.google.gson.JsonObject

// Null-, absence- and NaN-safe primitive readers for JsonObject:
// a missing key, a JSON null, a non-number (for the numeric readers)
// or a NaN reads as null.

/** The field as a primitive, or null for a missing key or JSON null. */
private fun JsonObject.primitiveOrNull(key: String): JsonElement? =
    get(key)?.takeIf { it.isJsonPrimitive }

/** The field as a string, or null when missing or a JSON null. */
internal fun JsonObject.stringOrNull(key: String): String? = primitiveOrNull(key)?.asString

/** The field as a double, or null when missing, a JSON null, not a number, or NaN. */
internal fun JsonObject.doubleOrNull(key: String): Double? {
    val p = primitiveOrNull(key) ?: return null
    // String values such as "12" are not parsed and read as null.
    if (!p.asJsonPrimitive.isNumber) return null
    // A NaN reads as null, so it never reaches the distance or speed sums.
    return p.asDouble.takeUnless(Double::isNaN)
}

/** The field as a long, or null when missing, a JSON null, or not a number. */
internal fun JsonObject.longOrNull(key: String): Long? {
    val p = primitiveOrNull(key) ?: return null
    if (!p.asJsonPrimitive.isNumber) return null
    // There is no NaN check because a long cannot be NaN.
    return p.asLong
}
