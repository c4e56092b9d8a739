package com.lorvavan.tayenda.core.model

/**
 * Vehicle selection. UNKNOWN is the fallback.
 */
enum class VehicleType { CAR, SUV, TRUCK, MOTORCYCLE, BUS, BICYCLE, UNKNOWN }
