package com.lorvavan.tayenda.core.model

/**
 * Hazard categories, each with a display label.
 */
enum class HazardType(val label: String) {
    /**
     * Each label is display text kept apart from the constant name, so wording may differ.
     */
    POTHOLE("Pothole"),
    ROUGH("Rough road"),
    FLOOD("Flooding"),
    OBSTRUCTION("Obstruction"),
    OTHER("Other")
}
